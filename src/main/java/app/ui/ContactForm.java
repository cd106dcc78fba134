package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Read-only detail view of a Node, with call, share, delete, help and back commands. Each command
 * passes the Node on, even when it is null.
 */
public final class ContactForm extends Form implements CommandListener {
    private Command callCommand;
    private Command shareCommand;
    private Command deleteCommand;
    private Command helpCommand;
    private Command backCommand;
    private Node contact;

    public ContactForm(Node contact) {
        super(AppController.getInstance().getString(73));
        this.callCommand = new Command(AppController.getInstance().getString(72), Command.SCREEN, 1);
        addCommand(this.callCommand);
        this.shareCommand = new Command(AppController.getInstance().getString(14), Command.SCREEN, 1);
        addCommand(this.shareCommand);
        this.deleteCommand = new Command(AppController.getInstance().getString(45), Command.SCREEN, 3);
        addCommand(this.deleteCommand);
        this.helpCommand = new Command(AppController.getInstance().getString(41), Command.HELP, 5);
        addCommand(this.helpCommand);
        this.backCommand = new Command(AppController.getInstance().getString(10), Command.BACK, 6);
        addCommand(this.backCommand);
        setCommandListener(this);
        this.contact = contact;
        // Without a contact only a placeholder line is shown, but the commands stay active.
        if (contact != null) {
            addDetailItem(48, contact.displayName);
            if (!(contact.firstName == null || contact.firstName.equals(""))) {
                // The full name line depends only on firstName. A null lastName prints as the text
                // null.
                StringItem stringItem = new StringItem(AppController.getInstance().getString(142), new StringBuffer().append(contact.firstName).append(" ").append(contact.lastName).toString());
                stringItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
                super.append(stringItem);
            }
            addDetailItem(50, contact.detail);
            addDetailItem(49, contact.note);
            // Image.createImage throws IllegalArgumentException on bytes it cannot decode, and
            // that aborts this constructor.
            if (contact.photo != null) {
                append(new ImageItem("", Image.createImage(contact.photo, 0, contact.photo.length), Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT, ""));
            }
        } else {
            super.append("No contact...");
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.callCommand) {
            AppController.getInstance().dispatchWithArgs(32, new Object[]{this.contact});
        } else if (command == this.shareCommand) {
            AppController.getInstance().dispatchWithArgs(15, new Object[]{this.contact});
        } else if (command == this.deleteCommand) {
            AppController.getInstance().dispatchWithArgs(39, new Object[]{this.contact});
        } else if (command == this.helpCommand) {
            AppController.getInstance().dispatchWithArgs(50, new Object[]{new Integer(60), new Integer(0), this});
        } else if (command == this.backCommand || command.getCommandType() == Command.BACK) {
            AppController.getInstance().dispatchAction(10);
        }
    }

    // Adds a labelled line only when the value is not empty
    private void addDetailItem(int labelId, String value) {
        if (value != null && !value.equals("")) {
            StringItem stringItem = new StringItem(AppController.getInstance().getString(labelId), value);
            stringItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
            super.append(stringItem);
        }
    }
}
