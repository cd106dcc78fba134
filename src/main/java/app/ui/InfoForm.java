/*
 * Shows one localized text with two commands. Exit dispatches a fixed controller action. The
 * report command, or any other BACK-type command, dispatches a second action that carries the
 * message id given to the constructor.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class InfoForm extends Form implements CommandListener {
    private Command exitCommand;
    private Command reportCommand;
    private String reportId;

    public InfoForm(String messageId) {
        super(AppController.getInstance().getString(0));

        // Kept so the report action can pass back the same id the form was opened with.
        this.reportId = messageId;

        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(exitCommand);
        reportCommand = new Command(AppController.getInstance().getString(113), Command.BACK, 6);
        addCommand(reportCommand);

        setCommandListener(this);
        append(AppController.getInstance().getString(203));
    }

    @Override
	public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == exitCommand) {
            AppController.getInstance().dispatchAction(81);
        } else if (cmd == reportCommand || cmd.getCommandType() == Command.BACK) {
            // The stored id travels as the only element of the argument array.
            AppController.getInstance().dispatchWithArgs(76, new Object[] { reportId });
        }
    }
}
