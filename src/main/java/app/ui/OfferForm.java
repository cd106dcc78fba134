/*
 * Builds a read-only detail view of an offer message: timestamp, contact or recipients, title, an
 * embedded thumbnail, a download entry and an attached file. Commands are added only when the
 * matching data is present. The private constructor creates the commands first; setup then picks
 * which Message to show, replacing it with the data store's copy when the form is read-only or a
 * primary or secondary part has zero length. A Downloader thread starts as soon as the offer has a
 * download URL. Command handling dispatches numbered controller actions, mostly passing the
 * message as first given rather than the reloaded copy.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

public final class OfferForm extends BaseForm implements CommandListener {
    /**
     * originalOffer always holds the Message passed in; offer may be swapped for the stored copy
     * in setup.
     */
    private Message originalOffer, offer;
    private Command forwardCommand;
    private Command downloadCommand;
    private Command backCommand;
    private Command replyCommand;
    private Command saveCommand;
    private AudioMessage category;
    private Node entry;
    /**
     * The status handed to setup, sent back to the controller by the back and forward actions.
     */
    public int position = 0;
    private boolean readOnly;

    /**
     * Wraps the key in a stub Message of type 2 and passes readOnly true, so setup always replaces
     * the stub with the stored item.
     */
    public OfferForm(int store) throws StorageException, NumberFormatException {
        this();
        Message item = new Message((short) 2);
        item.primaryKey = store;
        setup(item, null, null, 2, true, null);
    }

    public OfferForm(Message item, AudioMessage category, Node entry, int status, boolean readOnly, String images[]) throws StorageException, NumberFormatException {
        this();
        setup(item, category, entry, status, readOnly, images);
    }

    private OfferForm() {
        super(AppController.getInstance().getString(5));

        // Only back is added here; setup adds reply, forward, download and save depending on the
        // offer's contents.
        backCommand = new Command(AppController.getInstance().getString(10), Command.BACK, 2);
        addCommand(backCommand);
        forwardCommand = new Command(AppController.getInstance().getString(7), Command.SCREEN, 3);
        replyCommand = new Command(AppController.getInstance().getString(141), Command.SCREEN, 1);
        downloadCommand = new Command(AppController.getInstance().getString(175), Command.SCREEN, 2);
        // This command has both a short and a long label.
        saveCommand = new Command(AppController.getInstance().getString(220), AppController.getInstance().getString(219), Command.SCREEN, 4);
        setCommandListener(this);
    }

    private void setup(Message item, AudioMessage category, Node entry, int status, boolean readOnly, String images[]) throws StorageException, NumberFormatException {
        this.readOnly = readOnly;
        this.offer = item;
        this.originalOffer = item;
        this.position = status;
        this.category = category;
        this.entry = entry;
        // Incomplete or read-only offers are reloaded from the store
        if (offer != null && ((offer.hasPrimary && offer.primaryLength == 0) || (offer.hasSecondary && offer.secondaryLength == 0) || readOnly)) {
            // Only offer is replaced, so originalOffer still refers to the caller's object; the
            // cast requires the stored item to be a Message.
            this.offer = (Message)AppController.getInstance().dataStore.getItem(offer.primaryKey);
        }
        if (this.offer.timestamp != null) {
            appendLabeled(69, ItemListScreen.formatTimestamp(this.offer.timestamp));
        }
        // For type 2, a non-zero kind labels the contact under string 68, adding reply when a Node
        // is known, or else shows the message text. Kind 0 lists recipients under string 100.
        if (this.offer.type == 2) {
            if (this.offer.kind != 0) {
                if (entry != null) {
                    appendLabeled(68, formatName(entry));
                    this.addCommand(replyCommand);
                } else if (!this.offer.text.equals("")) {
                    appendLabeled(68, this.offer.text);
                }
            } else {
                // Joins images with commas, e.g. {A, B, C} becomes "A, B, C". This joined text
                // wins over the entry's name, which in turn wins over the offer's address.
                StringBuffer targetNames = new StringBuffer();
                if (images != null && images.length > 0) {
                    for (int i = 0; i < images.length; i++) {
                        targetNames.append(images[i]);
                        if (i < images.length - 1) {
                            targetNames.append(", ");
                        }
                    }
                }
                if (!targetNames.toString().equals("")) {
                    appendLabeled(100, targetNames.toString());
                } else if (entry != null) {
                    appendLabeled(100, entry.name);
                } else if (this.offer != null) {
                    appendLabeled(100, this.offer.address);
                }
            }
        } else if (category != null) {
            // For other types the category name is shown, and reply is offered only when the
            // category is removable.
            appendLabeled(68, category.name);
            if (category != null && category.removable) {
                this.addCommand(replyCommand);
            }
        }
        // Read-only views cannot be forwarded.
        if (!readOnly) {
            this.addCommand(forwardCommand);
        }
        // The title is read from the item as passed in, not from the reloaded copy.
        if (item.title != null && !item.title.equals("")) {
            appendLabeled(70, item.title);
        }
        if (this.offer.primaryData != null) {
            // Any failure to decode primaryData as an image is swallowed, so the form just shows
            // no thumbnail.
            try {
                Image thumbImg = Image.createImage(this.offer.primaryData, 0, this.offer.primaryData.length);
                this.append(new ImageItem("", thumbImg, Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER, null));
            } catch (Exception e) {

            }
        }
        if (this.offer.downloadUrl != null) {
            // Integer division rounds down, e.g. 1500 bytes shows as 1kB. With a zero size, the
            // row still appears when the passed item has a secondary part.
            if (this.offer.downloadSize > 0 || item.hasSecondary) {
                ImageItem fileItem = new ImageItem(AppController.getInstance().getString(176) + " (" + (this.offer.downloadSize / 1024) + "kB)", AppController.getInstance().getIcon((byte)18), Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT, null);
                append(fileItem);
            }
            addCommand(downloadCommand);
            // The download starts while the form is being built; the download command later starts
            // another Downloader for the same URL.
            Downloader downloader = new Downloader(this.offer.downloadUrl, (byte) 2);
            new Thread(downloader).start();
        }
        FileRecord file = this.offer.attachment;
        if (file != null) {
            // The attachment size is a long here, divided by 1024L with the same rounding down.
            ImageItem fileItem = new ImageItem(file.name + " (" + (file.size / 1024L) + "kB)", AppController.getInstance().getIcon((byte)19), Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT, null);
            append(fileItem);
            addCommand(saveCommand);
        }
    }

    /**
     * Appends whichever of first and last name are non-blank, in parentheses. Name N with first F
     * and last L gives "N (F L)"; with only F it gives "N (F)"; if both are blank the name is
     * returned alone.
     */
    private static String formatName(Node entry) throws StorageException {
        String nameStr = entry.name;
        String firstName = entry.firstName;
        String lastName = entry.lastName;

        if ((firstName != null && !firstName.trim().equals("")) || (lastName != null && !lastName.trim().equals(""))) {
            if (firstName != null && !firstName.trim().equals("")) {
                if (lastName != null && !lastName.trim().equals("")) {
                    nameStr += " (" + firstName + ' ' + lastName + ")";
                } else {
                    nameStr += " (" + firstName + ")";
                }
            } else {
                nameStr += " (" + lastName + ")";
            }
        }
        return nameStr;
    }

    @Override
	public final void commandAction(Command cmd, Displayable displayable) {
        // Read-only views dispatch a plain action. Otherwise, a non-empty store message list
        // chooses an action without arguments; an empty list sends the category and position
        // instead.
        if (cmd == backCommand || cmd.getCommandType() == Command.BACK) {
            if (readOnly) {
                AppController.getInstance().dispatchAction(59);
            } else if (AppController.getInstance().dataStore.messages.size() > 0) {
                AppController.getInstance().dispatchWithArgs(49, null);
            } else {
                if (category == null) {
                    // With no category given, a default one is made whose kind copies the offer's
                    // type, so the receiving action always gets a category.
                    AudioMessage defaultCategory = new AudioMessage((short) 2);
                    defaultCategory.kind = offer.type;
                    category = defaultCategory;
                }
                AppController.getInstance().dispatchWithArgs(51, new Object[] { category, new Integer(position) });
            }
        } else if (cmd == replyCommand) {
            // Reply sends the known contact when there is one; otherwise it sends the original
            // kind together with the category.
            if (entry != null) {
                AppController.getInstance().dispatchWithArgs(22, new Object[] { null, entry });
            } else {
                AppController.getInstance().dispatchWithArgs(22, new Object[] { new Integer(originalOffer.kind), category });
            }
        } else if (cmd == forwardCommand) {
            AppController.getInstance().dispatchWithArgs(68, new Object[] { originalOffer, category, new Integer(position) });
        } else if (cmd == downloadCommand) {
            Downloader downloader = new Downloader(offer.downloadUrl, (byte) 2);
            Thread thread = new Thread(downloader);
            thread.start();
        } else if (cmd == saveCommand) {
            // Save passes the original message and this form itself.
            AppController.getInstance().dispatchWithArgs(55, new Object[] { originalOffer, this });
        }
    }
}
