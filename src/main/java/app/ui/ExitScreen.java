/*
 * Shows a titled form of the given text items with one Exit command, which dispatches controller
 * action 81.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ExitScreen extends BaseForm implements CommandListener {
    private final Command exitCommand;

    public ExitScreen(String[] items) {
        super(AppController.getInstance().getString(41));
        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(exitCommand);
        setCommandListener(this);
        // The items are appended only after the command and listener are set up.
        super.appendItems(items);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == exitCommand)
            AppController.getInstance().dispatchAction(81);
    }
}
