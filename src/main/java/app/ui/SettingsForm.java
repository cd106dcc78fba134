/*
 * Edits two boolean flags of a MediaAttachment through two single-option checkbox groups. populate
 * must run before save is used: it stores the owner Page and the attachment and copies flagged and
 * hidden into the checkboxes. Save writes the checkbox states back into that same attachment and
 * dispatches it with the owner; back dispatches a fixed action and writes nothing back.
 */
package app.ui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class SettingsForm extends Form implements CommandListener {
    private ChoiceGroup pushChoice;
    private ChoiceGroup notifyChoice;
    private Command saveCommand;
    private Command backCommand;
    /**
     * Assigned only by populate; save dereferences it, so choosing save before populate throws
     * NullPointerException.
     */
    private MediaAttachment settings;
    private Page owner;

    public SettingsForm() {
        super(AppController.getInstance().getString(11));
        StringItem descItem = new StringItem(null, AppController.getInstance().getString(115));
        descItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
        ImageItem icon = new ImageItem("", AppController.getInstance().getIcon((byte)15), Item.BUTTON | Item.LAYOUT_CENTER, null);
        // A MULTIPLE group with one entry acts as a single checkbox, and index 0 is its only
        // element.
        pushChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, new String[] { AppController.getInstance().getString(34) }, null);
        pushChoice.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
        notifyChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, new String[] { AppController.getInstance().getString(154) }, null);
        notifyChoice.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
        // Display order: the two checkboxes, then the icon, then the description text.
        append(pushChoice);
        append(notifyChoice);
        append(icon);
        append(descItem);
        saveCommand = new Command(AppController.getInstance().getString(28), Command.OK, 5);
        addCommand(saveCommand);
        backCommand = new Command(AppController.getInstance().getString(29), Command.BACK, 5);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * flagged drives the first checkbox and hidden the second; value must not be null.
     */
    public final synchronized void populate(Page homepage, MediaAttachment value) {
        settings = value;
        owner = homepage;
        pushChoice.setSelectedIndex(0, settings.flagged);
        notifyChoice.setSelectedIndex(0, settings.hidden);
    }

    @Override
	public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == backCommand || cmd.getCommandType() == Command.BACK) {
            AppController.getInstance().dispatchAction(2);
        } else if (cmd == saveCommand) {
            // The attachment is changed in place, so the object given to populate already holds
            // the new values when the action is dispatched.
            settings.flagged = pushChoice.isSelected(0);
            settings.hidden = notifyChoice.isSelected(0);
            AppController.getInstance().dispatchWithArgs(5, new Object[]{owner, settings});
        }
    }
}
