package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpForm extends Form implements CommandListener {
    private Command exitCommand;
    private Command cancelCommand;

    public HelpForm() throws StorageException {
        super("");

        ResourceTable resource = AppController.getInstance().dataStore
                .getTermsResources();

        this.setTitle(resource.getString(0x00));

        for (int i = 1; i < resource.size(); i++) {
            append(resource.getString(i));
        }

        exitCommand = new Command(AppController.getInstance().getString(109),
                Command.EXIT, 1);
        addCommand(exitCommand);

        cancelCommand = new Command(AppController.getInstance().getString(110),
                Command.OK, 2);
        addCommand(cancelCommand);

        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            AppController.getInstance().dispatchAction(81);
        } else if (command == cancelCommand) {
            AppController.getInstance().dispatchAction(75);
        }
    }
}
