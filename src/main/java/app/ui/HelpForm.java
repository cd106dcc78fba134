/*
 * Builds a form from the data store's terms resource. Entry 0 becomes the title and each later
 * entry is appended as text; declining dispatches action 81 and accepting dispatches action 75.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpForm extends Form implements CommandListener {
    private Command declineCommand;
    private Command acceptCommand;

    /**
     * StorageException passes through from getTermsResources.
     */
    public HelpForm() throws StorageException {
        super("");

        ResourceTable resource = AppController.getInstance().dataStore
                .getTermsResources();

        this.setTitle(resource.getString(0x00));

        // The loop starts at 1 because entry 0 is the title; a one-entry table gives a form with
        // no text.
        for (int i = 1; i < resource.size(); i++) {
            append(resource.getString(i));
        }

        // Decline is an EXIT-type command with priority 1; accept is an OK-type command with
        // priority 2.
        declineCommand = new Command(AppController.getInstance().getString(109),
                Command.EXIT, 1);
        addCommand(declineCommand);

        acceptCommand = new Command(AppController.getInstance().getString(110),
                Command.OK, 2);
        addCommand(acceptCommand);

        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == declineCommand) {
            AppController.getInstance().dispatchAction(81);
        } else if (command == acceptCommand) {
            AppController.getInstance().dispatchAction(75);
        }
    }
}
