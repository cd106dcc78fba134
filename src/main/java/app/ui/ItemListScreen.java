/*
 * Drives an implicit MIDP list that shows the records of one folder and view mode, and turns row
 * selections and soft-key commands into numbered actions dispatched through AppController.
 * populate is the one place that rebuilds rows, title and commands: it loads the vector with
 * loadItems, titles it with buildTitle, renders it with appendItems and keeps items, mode and
 * folder for the handlers. show copies the current selection into selectedItem before
 * repopulating, so the same record stays highlighted, then makes the list current. For kind-2
 * folders in mode -1 it shows three summary rows instead of records, and commandAction routes
 * those rows by their label prefix.
 */
package app.ui;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * List screen showing the records of a folder or queue.
 * <p>
 * On construction the screen is empty; the caller invokes
 * {@link #populate(AudioMessage, int)} with explicit arguments. The retained
 * {@code items} field tracks the currently-rendered set and is
 * consulted by the command handlers.
 */
public final class ItemListScreen extends List implements CommandListener {

    /**
     * Vector the current rows were rendered from; the forward, export and select handlers read it
     * at the selected list index. Null when loadItems returned nothing.
     */
    private Vector items = null;
    private Command newCommand;
    private Command forwardCommand;
    private Command exportCommand;
    private Command backCommand;
    private Command helpCommand;
    /**
     * View mode from the last populate; loadItems, buildTitle, appendItems and commandAction all
     * branch on it, and -1 also selects the summary view for kind-2 folders.
     */
    public int mode;
    /**
     * Set by populate for kind-2 folders; when true, Back with no queued messages rebuilds this
     * list in mode -1 instead of dispatching action 52.
     */
    public boolean refreshPending = false;
    public boolean initialized = false;
    /**
     * Record to keep highlighted across rebuilds; appendItems selects the row whose record has the
     * same primaryKey.
     */
    public MobileMessage selectedItem = null;
    public AudioMessage folder = null;

    public ItemListScreen() {
        // Commands are only created here; populate removes them and adds back the ones that fit
        // the current mode.
        super(AppController.getInstance().getString(2), List.IMPLICIT);
        newCommand = new Command(AppController.getInstance().getString(6), Command.SCREEN, 2);
        backCommand = new Command(AppController.getInstance().getString(10), Command.BACK, 1);
        forwardCommand = new Command(AppController.getInstance().getString(7), Command.SCREEN, 3);
        exportCommand = new Command(AppController.getInstance().getString(189), Command.SCREEN, 3);
        helpCommand = new Command(AppController.getInstance().getString(41), Command.SCREEN, 4);
        setSelectCommand(List.SELECT_COMMAND);
        setCommandListener(this);
    }

    /** Pull the vector of draft records for the requested view mode. */
    private static Vector loadItems(AudioMessage folder, int mode) {
        // Mode 4 reads dataStore.messages, mode 3 the special items, mode 2 the grouped items,
        // modes 1 and below the folder's children for that mode, and any other mode except 9 the
        // folder's children with mode 2. For example mode 7 with a folder calls
        // collectChildren(folder, 2); mode 9 returns null.
        Vector loaded = null;
        if (mode == 4) {
            loaded = AppController.getInstance().dataStore.messages;
        } else if (mode == 3) {
            loaded = AppController.getInstance().dataStore.getSpecialItems();
        } else if (mode != 9) {
            // Folder-based modes need a folder; returning null leaves populate with no rows to
            // render.
            if (folder == null) return null;
            if (mode <= 1) {
                loaded = AppController.getInstance().dataStore.collectChildren(folder, mode);
            } else if (mode == 2) {
                loaded = AppController.getInstance().dataStore.getGroupedItems();
            } else {
                loaded = AppController.getInstance().dataStore.collectChildren(folder, 2);
            }
        }
        return loaded;
    }

    /** Build the screen title for the requested view mode. */
    private static String buildTitle(AudioMessage folder, int mode) {
        // folder.name is read for every mode but 3 and 4, and populate calls this only when folder
        // is set. For mode 1 the title is folder.name, string 78 and string 42 joined by single
        // spaces; modes outside 0 to 4 leave the section empty, giving two spaces after the name.
        String title;
        if (mode != 3 && mode != 4) {
            String section = null;
            if (mode == 0) {
                section = AppController.getInstance().getString(79);
            } else if (mode == 1) {
                section = AppController.getInstance().getString(78);
            } else if (mode == 2) {
                section = AppController.getInstance().getString(77);
            } else {
                section = "";
            }
            title = folder.name + " " + section + " " + AppController.getInstance().getString(42);
        } else if (mode == 4) {
            title = AppController.getInstance().getString(122);
        } else {
            title = AppController.getInstance().getString(2) + " " + AppController.getInstance().getString(42);
        }
        return title;
    }

    /** Render every entry record of `vector` into the list `form`. */
    private static void appendItems(ItemListScreen form, Vector vector, int mode) {
        // Only Entry elements produce rows; any other element is skipped.
        for (int i = 0; i < vector.size(); i++) {
            MobileMessage item;
            if ((item = (MobileMessage) vector.elementAt(i)) instanceof Entry) {
                String label;
                if ((label = ((Entry) item).getTimestamp()) == null) {
                    label = "";
                }
                String preview = null;
                Image icon = null;

                // For messageType 64 the preview is the title HtmlTitleReader extracts from the
                // body; otherwise it is the body itself, and a null preview becomes an empty
                // string.
                if (item.messageType == 64 && ((Entry) item).getBody() != null) {
                    preview = HtmlTitleReader.extractTitle(((Entry) item).getBody());
                } else {
                    preview = ((Entry) item).getBody();
                }
                if (preview == null) {
                    preview = "";
                }

                // Mode 3 swaps the label for string 0 and picks icon 7 or 8 by messageState; mode
                // 4 with an index other than 0, 2 or 3 decodes the image bytes of the entry found
                // by that index; mode 4 with index 3 uses icon 7; all other cases choose by record
                // class and state, and a record matching no branch gets no icon.
                if (mode == 3) {
                    label = AppController.getInstance().getString(0);
                    if (item.messageState == 1) {
                        icon = AppController.getInstance().getIcon((byte) 7);
                    } else {
                        icon = AppController.getInstance().getIcon((byte) 8);
                    }
                } else if (mode == 4 && item.index != 2 && item.index != 3 && item.index != 0) {
                    AudioMessage chan = AppController.getInstance().dataStore.findEntryById(item.index);
                    if (chan != null) {
                        icon = Image.createImage(chan.imageData, 0, chan.imageData.length);
                    }
                } else if (mode == 4 && item.index == 3) {
                    icon = AppController.getInstance().getIcon((byte) 7);
                } else if (item instanceof Message) {
                    if (((Entry) item).getStatus() == 0) {
                        icon = AppController.getInstance().getIcon((byte) 9);
                    } else if (item.messageState == 1) {
                        icon = AppController.getInstance().getIcon((byte) 7);
                    } else {
                        icon = AppController.getInstance().getIcon((byte) 8);
                    }
                } else if (item instanceof MultimediaMessage) {
                    if (item.messageState == 1) {
                        icon = AppController.getInstance().getIcon((byte) 7);
                    } else {
                        icon = AppController.getInstance().getIcon((byte) 8);
                    }
                } else if (item instanceof MediaMessage || item instanceof SettingsMessage) {
                    if (item.messageState == 1) {
                        icon = AppController.getInstance().getIcon((byte) 10);
                    } else {
                        icon = AppController.getInstance().getIcon((byte) 11);
                    }
                }

                // Mode -1 or an empty label shows only the preview; otherwise the row reads
                // "label: preview", so label T and preview Hi give "T: Hi".
                if (mode == -1 || label.equals("")) {
                    form.append(preview, icon);
                } else {
                    form.append(label + ": " + preview, icon);
                }

                // Re-highlights the record sharing selectedItem's primaryKey, using its vector
                // position i as the row index.
                if (form.selectedItem != null) {
                    if (item.primaryKey == form.selectedItem.primaryKey) {
                        form.setSelectedIndex(i, true);
                    }
                }
            }
        }
    }

    public final synchronized void populate(AudioMessage folder, int mode) {
        // Every command is removed first so repeated rebuilds never stack duplicates; the ones
        // that apply are added back below.
        removeCommand(backCommand);
        removeCommand(forwardCommand);
        removeCommand(exportCommand);
        removeCommand(newCommand);
        removeCommand(helpCommand);

        deleteAll();
        AppController.getInstance().inProgress = false;

        refreshPending = false;

        this.mode = mode;
        this.folder = folder;

        items = loadItems(folder, mode);

        // Provisional title; both branches below set the final one.
        if (folder != null) {
            setTitle(folder.name);
        }

        // Kind-2 folder in mode -1 gets three summary rows instead of records. The first appends
        // the folder's own counts, so unread 3 of total 10 gives "  [3/10]" after string 78; the
        // third appends countActive over the grouped items and their size.
        if (folder != null && folder.kind == 2 && mode == -1) {
            int theCnt = folder.unread;
            int theTotCnt = folder.total;

            int unread = AppController.getInstance().dataStore.countActive(AppController.getInstance().dataStore.getGroupedItems());
            int total = AppController.getInstance().dataStore.getGroupedItems().size();
            StringBuffer unreadStr = new StringBuffer("  [").append(theCnt).append("/").append(theTotCnt).append("]");
            StringBuffer totalStr = new StringBuffer("  [").append(unread).append("/").append(total).append("]");

            this.append(AppController.getInstance().getString(78) + unreadStr.toString(), AppController.getInstance().getIcon((byte) 2));
            this.append(AppController.getInstance().getString(79), AppController.getInstance().getIcon((byte) 1));
            this.append(AppController.getInstance().getString(77) + totalStr.toString(), AppController.getInstance().getIcon((byte) 11));

            this.setTitle(folder.name);
            refreshPending = true;
        } else {
            if (folder != null) {
                setTitle(buildTitle(folder, mode));
            }
            // Forward and export are offered only when rows exist and the mode is not 4; help is
            // added for mode 3.
            if (items != null && items.size() > 0) {
                appendItems(this, items, mode);
                if (mode != 4) {
                    this.addCommand(forwardCommand);
                    this.addCommand(exportCommand);
                }
                if (mode == 3) {
                    this.addCommand(helpCommand);
                }
            } else if (mode == 4) {
                AppController.getInstance().dispatchAction(33);
            } else if (folder == null) {
                this.setTitle(AppController.getInstance().getString(124));
            }
        }

        this.addCommand(backCommand);

        // Kind-2 folders in any mode get the new and help commands and mark refreshPending, so
        // Back with no queued messages rebuilds the summary view.
        if (folder != null && folder.kind == 2) {
            refreshPending = true;
            this.addCommand(newCommand);
            this.addCommand(helpCommand);
        }

        initialized = true;
        // Re-registers the implicit select command after the command reset above.
        setSelectCommand(List.SELECT_COMMAND);
    }


    public final void commandAction(Command command, Displayable displayable) {

        // Summary rows are recognised by label prefix: string 78 maps to child mode 1, 79 to 0 and
        // 77 to 2, the same pairing buildTitle uses, and each dispatches action 51 with the
        // folder.
        if (command == List.SELECT_COMMAND) {
            String str = getString(getSelectedIndex());
            if (str.startsWith(AppController.getInstance().getString(78))) {
                AppController.getInstance().dispatchWithArgs(51, new Object[]{folder, new Integer(1)});
                return;
            }
            if (str.startsWith(AppController.getInstance().getString(79))) {
                AppController.getInstance().dispatchWithArgs(51, new Object[]{folder, new Integer(0)});
                return;
            }
            if (str.startsWith(AppController.getInstance().getString(77))) {
                AppController.getInstance().dispatchWithArgs(51, new Object[]{folder, new Integer(2)});
                return;
            }

            // A record row: matches the empty label of List.SELECT_COMMAND, stores the selection,
            // then dispatches action 21 with the record, folder, mode, the constant 3 and whether
            // mode is 0.
            if (command.getLabel().equals("")) {
                selectedItem = ((MobileMessage) items.elementAt(getSelectedIndex()));
                AppController.getInstance().dispatchWithArgs(21, new Object[]{((MobileMessage) items.elementAt(getSelectedIndex())), folder, new Integer(mode), new Integer(3), new Boolean(mode == 0)});
                return;
            }
            return;

        } else if (command == newCommand) {
            AppController.getInstance().statusText = "";
            AppController.getInstance().dispatchAction(22);
            return;
        }
        // Help dispatches action 50 with 40 for kind-2 folders, or with 23 for any other mode
        // except 4; in mode 4 on a non-kind-2 folder it does nothing.
        if (command == helpCommand) {
            if (folder != null && folder.kind == 2) {
                AppController.getInstance().dispatchWithArgs(50, new Object[]{new Integer(40), new Integer(0), this});
                return;
            }
            if (mode != 4) {
                AppController.getInstance().dispatchWithArgs(50, new Object[]{new Integer(23), new Integer(1), this});
                return;
            }
        } else {
            if (command == forwardCommand) {
                // Forward acts on the record at the selected row, while export passes the whole
                // items vector.
                AppController.getInstance().dispatchWithArgs(68, new Object[]{((MobileMessage) items.elementAt(getSelectedIndex())), folder, new Integer(mode)});
                return;
            }
            if (command == exportCommand) {
                AppController.getInstance().dispatchWithArgs(69, new Object[]{items, folder, new Integer(mode)});
                return;
            }
            // Back, or any BACK-type command, clears progress and selection first. Mode 4 clears
            // queued messages and dispatches 33; otherwise queued messages lead to action 49. With
            // none queued, the summary view and mode 3 dispatch 33, a pending refresh rebuilds the
            // summary in place, and anything else dispatches 52 with the folder.
            if (command == backCommand || command.getCommandType() == Command.BACK) {
                AppController.getInstance().inProgress = false;
                selectedItem = null;
                if (mode == 4) {
                    AppController.getInstance().dataStore.clearMessages();
                    AppController.getInstance().dispatchAction(33);
                    return;
                }

                if (AppController.getInstance().dataStore.messages.size() > 0) {
                    AppController.getInstance().dispatchWithArgs(49, (Object[]) null);
                } else {
                    if ((folder != null && folder.kind == 2 && mode == -1) || mode == 3) {
                        AppController.getInstance().dispatchAction(33);
                        return;
                    } else if (folder == null) {
                        // Without a folder a new kind-2 AudioMessage is made so action 52 receives
                        // one.
                        folder = new AudioMessage((short) 2);
                        folder.kind = 2;
                    }
                    if (refreshPending) {
                        populate(folder, -1);
                        return;
                    }
                    AppController.getInstance().dispatchWithArgs(52, new Object[]{folder});
                }
                return;
            } else {
                // Commands this screen does not own go to the controller's own handler.
                AppController.getInstance().commandAction(command, displayable);
            }
        }

    }


    public final void show() {
        // Captures the highlighted record before populate clears the rows; summary rows have no
        // record, so selection is cleared there. If the record at row 2 has primaryKey 5, the
        // rebuild highlights whichever row then holds primaryKey 5.
        if (getSelectedIndex() > -1) {
            if (items != null && items.size() > 0 && !(folder != null && folder.kind == 2 && mode == -1)) {
                selectedItem = (MobileMessage) items.elementAt(getSelectedIndex());
            } else {
                selectedItem = null;
            }
        } else {
            selectedItem = null;
        }
        // An emptied mode-4 queue dispatches action 33 and the list is not shown.
        if (mode == 4) {
            if (AppController.getInstance().dataStore.messages.size() == 0) {
                AppController.getInstance().dispatchAction(33);
                return;
            }
        }
        populate(folder, mode);
        Display.getDisplay(AppController.getInstance().midlet).setCurrent(this);
    }

    public static final String formatTimestamp(String raw) {
        String ret = null;
        // Numeric text is parsed as a long and formatted by TimeUtil; blank text formats the
        // current Date().getTime(); other text is returned unchanged. So "12345" is formatted, "
        // " yields the current time and "abc" stays "abc".
        try {
            ret = TimeUtil.format(Long.parseLong(raw));
        } catch (NumberFormatException ex) {
            if (raw.trim().length() == 0) {
                ret = TimeUtil.format(new Date().getTime());
            } else {
                ret = raw;
            }
        }
        return ret;
    }

}
