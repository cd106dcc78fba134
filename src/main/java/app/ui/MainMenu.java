package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener {
	private Command helpCommand;
	private Command backCommand;
	public MainMenu() {
		super(AppController.getInstance().getString(4), List.IMPLICIT);
		this.append(AppController.getInstance().getString(12), AppController.getInstance().getIcon((byte) 5));
		this.append(AppController.getInstance().getString(11), AppController.getInstance().getIcon((byte) 6));
		if (AppController.isDebugMode()) {
			this.append(AppController.getInstance().getString(157), AppController.getInstance().getIcon((byte) 6));
		}
		this.append(AppController.getInstance().getString(57), AppController.getInstance().getIcon((byte) 3));
		this.append(AppController.getInstance().getString(158), AppController.getInstance().getIcon((byte) 15));
		this.helpCommand = new Command(AppController.getInstance().getString(41), Command.HELP, 1);
		this.backCommand = new Command(AppController.getInstance().getString(10), Command.BACK, 1);
		this.addCommand(this.backCommand);
		this.addCommand(this.helpCommand);
		this.setCommandListener(this);
	}
	public final void commandAction(Command c, Displayable d) {
		String selected = this.getString(this.getSelectedIndex());
		if (c == List.SELECT_COMMAND) {
			if (selected.equals(AppController.getInstance().getString(12))) {
				AppController.getInstance().dispatchAction(3);
				return;
			}
			if (selected.equals(AppController.getInstance().getString(11))) {
				AppController.getInstance().dispatchAction(7);
				return;
			}
			if (selected.equals(AppController.getInstance().getString(157))) {
				AppController.getInstance().dispatchAction(41);
				return;
			}
			if (selected.equals(AppController.getInstance().getString(57))) {
				AppController.getInstance().dispatchAction(46);
				return;
			}
			if (selected.equals(AppController.getInstance().getString(158))) {
				AppController.getInstance().dispatchAction(44);
				return;
			}
		}
		else if (c == this.backCommand || c.getCommandType() == Command.BACK) {
			AppController.getInstance().dispatchAction(33);
			return;
		}
		else if (c == this.helpCommand) {
			AppController.getInstance().dispatchWithArgs(50, new Object[] { new Integer(80), new Integer(0) });
			return;
		}
	}
}
