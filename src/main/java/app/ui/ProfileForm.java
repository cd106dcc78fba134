/*
 * Builds a read-only screen for one Node: a header, then its name, code, group, phone and email as
 * labelled rows, then a closing delimiter row. The form listens to its own commands: edit hands
 * the stored id to dispatch action 17, and back leads to dispatch action 10.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * User profile.
 */
public final class ProfileForm extends Form implements CommandListener {

	/**
	 * Only the node's id is kept, so the edit action receives a key rather than the Node itself.
	 */
	private int recordId;

	private Command editCommand;
	private Command backCommand;

	/**
	 * temp must not be null, because its fields are read straight away.
	 */
	public ProfileForm(final Node temp) {
		super(AppController.getInstance().getString(45));

		/* id */
		this.recordId = temp.id;

		/* header*/
		StringItem header;
		(header = new StringItem(AppController.getInstance().getString(114) + '\n' + AppController.getInstance().getString(123), null)).setLayout(Item.LAYOUT_LEFT);
		this.append(header);

		/* item's name */
		StringItem nameItem, creatorItem, typeItem, assignorItem, assigneeItem;
		(nameItem = new StringItem(AppController.getInstance().getString(48), temp.name)).setLayout(Item.LAYOUT_LEFT|Item.LAYOUT_NEWLINE_AFTER);

		/* item's code */
		(creatorItem = new StringItem(AppController.getInstance().getString(46), temp.code)).setLayout(Item.LAYOUT_LEFT|Item.LAYOUT_NEWLINE_AFTER);

		/* item's group */
		(typeItem = new StringItem(AppController.getInstance().getString(47), temp.group)).setLayout(Item.LAYOUT_LEFT|Item.LAYOUT_NEWLINE_AFTER);

		/* item's email */
		(assigneeItem = new StringItem(AppController.getInstance().getString(49), temp.email)).setLayout(Item.LAYOUT_LEFT|Item.LAYOUT_NEWLINE_AFTER);

		/* item's phone */
		(assignorItem = new StringItem(AppController.getInstance().getString(50), temp.phone)).setLayout(Item.LAYOUT_LEFT|Item.LAYOUT_NEWLINE_AFTER);

		this.append(nameItem);
		this.append(creatorItem);
		this.append(typeItem);
		// assignorItem holds the phone and assigneeItem the email, so this order shows the phone
		// before the email.
		this.append(assignorItem);
		this.append(assigneeItem);

		/* dummy string, used as delimiter */
		this.append(new StringItem(AppController.getInstance().getString(123), null));

		/* edit command */
		editCommand = new Command(AppController.getInstance().getString(113), Command.OK, 1);
		this.addCommand(editCommand);

		backCommand = new Command(AppController.getInstance().getString(150), Command.CANCEL, 2);
		this.addCommand(backCommand);

		this.setCommandListener(this);
	}

	public final void commandAction(final Command c, final Displayable d) {
		// backCommand is of type CANCEL, so it needs its own identity check. Any other command of
		// type BACK, such as one added by the platform, also leads to action 10.
		if (c == backCommand || c.getCommandType() == Command.BACK) {
			// Boxed into an Integer because dispatchWithArgs takes an Object array.
			AppController.getInstance().dispatchAction(10);
		} else if (c == editCommand) {
			/* go to the edit form */
			AppController.getInstance().dispatchWithArgs(17,new Object[]{new Integer(recordId)});
		}
	}
}
