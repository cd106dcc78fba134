package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class OptionsMenu extends List implements CommandListener {
	public OptionsMenu() {
		super(AppController.getInstance().getString(41), 3);
		this.append(AppController.getInstance().getCatalogString(10), AppController.getInstance().getIcon((byte) 15));
		this.append(AppController.getInstance().getCatalogString(11), AppController.getInstance().getIcon((byte) 15));
		this.append(AppController.getInstance().getCatalogString(12), AppController.getInstance().getIcon((byte) 15));
		this.append(AppController.getInstance().getCatalogString(13), AppController.getInstance().getIcon((byte) 15));
		this.setCommandListener(this);
	}
	public final void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND) {
			String selected = this.getString(this.getSelectedIndex());
			if (selected.equals(AppController.getInstance().getCatalogString(10))) {
				AppController.getInstance().dispatchWithArgs(50, new Object[] { new Integer(20), new Integer(0) });
			}
			else if (selected.equals(AppController.getInstance().getCatalogString(11))) {
				AppController.getInstance().dispatchWithArgs(50, new Object[] { new Integer(40), new Integer(0) });
			}
			else if (selected.equals(AppController.getInstance().getCatalogString(12))) {
				AppController.getInstance().dispatchWithArgs(50, new Object[] { new Integer(60), new Integer(0) });
			}
			else if (selected.equals(AppController.getInstance().getCatalogString(13))) {
				AppController.getInstance().dispatchWithArgs(50, new Object[] { new Integer(80), new Integer(0) });
			}
			return;
		}
		AppController.getInstance().commandAction(c, d);
	}
	public static final class ChoiceList extends List implements CommandListener {
		private final Command backCommand;
		private Vector choices = null;
		private Displayable returnScreen = null;
		public ChoiceList() {
			super(AppController.getInstance().getString(41), 3);
			this.backCommand = new Command(AppController.getInstance().getString(10), Command.BACK, 1);
			this.addCommand(this.backCommand);
			this.setCommandListener(this);
		}
		public final void populate(String[] items, int selected, Displayable returnScreen) {
			int selectedIndex = 0;
			this.returnScreen = returnScreen;
			this.deleteAll();
			if (items != null && items.length > 0) {
				this.choices = new Vector();
				for (int i = 0; i < items.length; ++i) {
					String title = HtmlTitleReader.extractTitle(items[i]);
					this.choices.addElement(items[i]);
					this.append(title, AppController.getInstance().getIcon((byte) 15));
					int itmNo = -1;
					if (!(items[i]).equals("")) {
						itmNo = Integer.parseInt((items[i]).substring(0, (items[i]).indexOf("&")));
					}
					if (selected == itmNo) {
						selectedIndex = this.choices.size() - 1;
					}
				}
			}
			if (this.size() > 0) {
				this.setSelectedIndex(selectedIndex, true);
			}
		}
		public final void commandAction(Command c, Displayable d) {
			if (c == this.backCommand || c.getCommandType() == Command.BACK) {
				if (this.returnScreen != null) {
					AppController.getInstance().show(this.returnScreen);
					return;
				}
				AppController.getInstance().dispatchAction(50);
				return;
			}
			else {
				if (c == List.SELECT_COMMAND) {
					AppController.getInstance().dispatchWithArgs(50, new Object[] { new Integer(this.selectedId()), new Integer(1), this });
					return;
				}
				return;
			}
		}
		private int selectedId() {
			String line = (String) this.choices.elementAt(this.getSelectedIndex());
			int itemNo = -1;
			if (!line.equals("")) {
				itemNo = Integer.parseInt(line.substring(0, line.indexOf("&")));
			}
			return itemNo;
		}
	}
}
