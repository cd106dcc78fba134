package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ItemList extends List implements CommandListener {
	public static final class DetailList extends List implements CommandListener {
		// Members
		private Vector entries = null;
		private Command backCommand = new Command(AppController.getInstance().getString(10), Command.BACK, 1);
		// Methods
		public DetailList() {
			super(AppController.getInstance().getString(0), 3);
			this.addCommand(this.backCommand);
			this.setSelectCommand(List.SELECT_COMMAND);
			this.setCommandListener(this);
		}
		public final synchronized void populate(Vector list, MobileMessage ref) {
			this.entries = new Vector();
			this.deleteAll();
			this.setTitle(((FileMessage) ref).name);
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); ++i) {
					if (list.elementAt(i) instanceof FileMessage) {
						this.append(((FileMessage) list.elementAt(i)).name, AppController.getInstance().getIcon((byte) 6));
						this.entries.addElement(list.elementAt(i));
					}
					else {
						if (list.elementAt(i) instanceof AudioMessage && !((AudioMessage) list.elementAt(i)).deleteMode) {
							Image img = null;
							if (((AudioMessage) list.elementAt(i)).imageData != null) {
								img = Image.createImage(((AudioMessage) list.elementAt(i)).imageData, 0, ((AudioMessage) list.elementAt(i)).imageData.length);
							}
							else {
								img = AppController.getInstance().getIcon((byte) 6);
							}
							int unread = ((AudioMessage) list.elementAt(i)).unread;
							int total = ((AudioMessage) list.elementAt(i)).total;
							StringBuffer suffix = new StringBuffer();
							suffix.append("  [").append(unread).append("/").append(total).append("]");
							this.append(((AudioMessage) list.elementAt(i)).name + suffix.toString(), img);
							this.entries.addElement(list.elementAt(i));
						}
					}
				}
			}
		}
		public final void commandAction(Command c, Displayable d) {
			if (c == this.backCommand) {
				AppController.getInstance().dispatchAction(33);
			}
			else {
				MobileMessage selected = null;
				if (this.entries != null && this.getSelectedIndex() > -1) {
					selected = (MobileMessage) this.entries.elementAt(this.getSelectedIndex());
				}
				if (selected != null) {
					if (selected instanceof FileMessage) {
						AppController.getInstance().dispatchAction(33);
					}
					else {
						AppController.getInstance().dispatchWithArgs(51, new Object[] { selected, new Integer(-1) });
					}
				}
				else {
					AppController.getInstance().commandAction(c, d);
				}
			}
		}
	}
	// Members
	private Vector entries = null;
	public int itemOffset;
	// Methods
	public ItemList() {
		super(AppController.getInstance().getString(0), 3);
		this.setSelectCommand(List.SELECT_COMMAND);
		this.setCommandListener(this);
	}
	public final synchronized void populate(Vector primary, Vector secondary) {
		this.deleteAll();
		this.entries = new Vector();
		this.itemOffset = 0;
		Image img = AppController.getInstance().getIcon((byte) 6);
		if (primary != null && primary.size() > 0) {
			for (int i = 0; i < primary.size(); ++i) {
				int unread = 0;
				int total = 0;
				if (((FileMessage) primary.elementAt(i)).imageLength > 0) {
					img = Image.createImage(((FileMessage) primary.elementAt(i)).imageData, 0, ((FileMessage) primary.elementAt(i)).imageData.length);
				}
				else {
					img = AppController.getInstance().getIcon((byte) 6);
				}
				if (((FileMessage) primary.elementAt(i)).isGroup) {
					if (secondary != null && secondary.size() > 0) {
						short gId = ((FileMessage) primary.elementAt(i)).groupId;
						for (int j = 0; j < secondary.size(); ++j) {
							short sId = ((AudioMessage) secondary.elementAt(j)).groupId;
							if (sId == gId) {
								unread += ((AudioMessage) secondary.elementAt(j)).unread;
								total += ((AudioMessage) secondary.elementAt(j)).total;
							}
						}
					}
					StringBuffer sb = new StringBuffer("  [").append(unread).append("/").append(total).append("]");
					this.append(((FileMessage) primary.elementAt(i)).name + sb.toString(), img);
					this.entries.addElement(primary.elementAt(i));
				}
				else {
					if (secondary != null && secondary.size() > 0) {
						short gId = ((FileMessage) primary.elementAt(i)).groupId;
						for (int j = 0; j < secondary.size(); ++j) {
							AudioMessage val = (AudioMessage) secondary.elementAt(j);
							if (val.groupId == gId && !val.deleteMode) {
								unread = val.unread;
								total = val.total;
                                                                if (val.kind != 4) {
                                                                    if (val.kind == 2) {
                                                                        unread += AppController.getInstance().dataStore.countActive(AppController.getInstance().dataStore.getGroupedItems());
                                                                        total += AppController.getInstance().dataStore.getGroupedItems().size();
                                                                    }
                                                                    StringBuffer sb = new StringBuffer("  [").append(unread).append("/").append(total).append("]");
                                                                    Image msgImg = null;
                                                                    if (val.imageLength > 0) {
                                                                            msgImg = Image.createImage(val.imageData, 0, val.imageData.length);
                                                                    }
                                                                    else {
                                                                            msgImg = AppController.getInstance().getIcon((byte) 6);
                                                                    }
                                                                    if (val.kind == 2) {
                                                                            this.insert(0, val.name + sb.toString(), msgImg);
                                                                            this.insert(0, AppController.getInstance().getString(3), AppController.getInstance().getIcon((byte) 4));
                                                                            this.insert(0, AppController.getInstance().getString(6), AppController.getInstance().getIcon((byte) 6));
                                                                            this.setSelectedIndex(0, true);
                                                                            this.entries.insertElementAt(val, 0);
                                                                            this.itemOffset = 2;
                                                                    }
                                                                    else {
                                                                            this.append(val.name + sb.toString(), msgImg);
                                                                            this.entries.addElement(val);
                                                                    }
                                                                }
                                                                else {
                                                                    Settings.getInstance().ready = true;
                                                                }
							}
						}
					}
				}
			}
		}
		int unread = AppController.getInstance().dataStore.countActive(AppController.getInstance().dataStore.getSpecialItems());
		int total = AppController.getInstance().dataStore.getSpecialItems().size();
		StringBuffer sb = new StringBuffer().append(AppController.getInstance().getString(2)).append("  [").append(unread).append("/").append(total).append("]");
		this.append(sb.toString(), AppController.getInstance().getIcon((byte) 1));
		this.append(AppController.getInstance().getString(4), AppController.getInstance().getIcon((byte) 3));
		this.setSelectCommand(List.SELECT_COMMAND);
	}
	public final void commandAction(Command c, Displayable d) {
		MobileMessage selected = null;
		if (this.entries != null && this.getSelectedIndex() >= this.itemOffset && this.getSelectedIndex() - this.itemOffset < this.entries.size()) {
			selected = (MobileMessage) this.entries.elementAt(this.getSelectedIndex() - this.itemOffset);
		}
		if (c == List.SELECT_COMMAND) {
			AppController.getInstance().midlet.trackEvent(Event.SELECT);
			String item = this.getString(this.getSelectedIndex());
			if (item.startsWith(AppController.getInstance().getString(2))) {
				AppController.getInstance().dispatchWithArgs(51, new Object[] { selected, new Integer(3) });
			}
			else {
				if (item.startsWith(AppController.getInstance().getString(3))) {
					AppController.getInstance().dispatchAction(10);
				}
				else {
					if (item.startsWith(AppController.getInstance().getString(6))) {
						AppController.getInstance().dispatchAction(48);
					}
					else {
						if (item.startsWith(AppController.getInstance().getString(4))) {
							AppController.getInstance().dispatchAction(2);
						}
						else {
							if (selected != null) {
								if (selected instanceof FileMessage) {
									AppController.getInstance().dispatchWithArgs(52, new Object[] { selected });
								}
								else if (selected instanceof AudioMessage) {
									AppController.getInstance().dispatchWithArgs(51, new Object[] { selected, new Integer(-1) });
								}
							}
						}
					}
				}
			}
		}
		else {
			if (c.getCommandType() == Command.BACK) {
				AppController.getInstance().dispatchAction(56);
			}
			else {
				AppController.getInstance().commandAction(c, d);
			}
		}
	}
}
