/*
 * Wraps a message in a form with an OK command, and a cancel command unless the kind is 30 or 40.
 * Pressing OK maps the alert kind to a screen code for showThen, and cancel always leads to code
 * 2. The stored page is passed on only for kinds 10 and 30.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class AlertScreen extends NavigableScreen implements CommandListener {
    /**
     * Set in the constructor; decides whether cancel is offered and which screen code OK leads to.
     */
    public int kind = 0;

    public Form form;

    public Command cancelCommand;
    public Command okCommand;

    public Page page;

    public AlertScreen(String text, int alertKind, Page page) {
        this.kind = alertKind;
        this.page = page;

        // A null message becomes an empty string, so the StringItem always gets text.
        if (text == null)
            text = "";

        StringItem stringItem = new StringItem(null, text);
        stringItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER
                | Item.LAYOUT_2);

        okCommand = new Command(AppController.getInstance().getString(113),
                Command.OK, 1);

        cancelCommand = new Command(AppController.getInstance().getString(150),
                Command.CANCEL, 2);

        form = new Form("pocketdesk");
        form.append(stringItem);

        form.addCommand(okCommand);
        // Kinds 30 and 40 are acknowledgements with OK only.
        if (this.kind != 30
                && this.kind != 40)
            form.addCommand(cancelCommand);
        form.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Kind 10 or 30 goes to screen 3 with the page, 40 goes to 5, and 20 goes to 4. Any
            // other kind, including the default 0, goes to 0.
            if (kind == 10
                    || kind == 30)
                showThen(3, page);
            else if (kind == 40)
                showThen(5, null);
            else if (kind == 20)
                showThen(4, null);
            else
                showThen(0, null);
        } else if (command == cancelCommand) {
            showThen(2, null);
        }
    }

    /**
     * Returns the form built in the constructor on every call, not a new one.
     */
    public final Displayable buildScreen() {
        return form;
    }
}
