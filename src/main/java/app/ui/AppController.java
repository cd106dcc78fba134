package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import app.BaseMidlet;

/**
 * The controller: every screen hands its commands to it as an action code
 * with dispatchAction / dispatchWithArgs, and it carries them out through
 * the DataModel and shows the next screen.
 */
public final class AppController implements CommandListener {
    private static AppController instance = null;

    public BaseMidlet midlet;
    public Display display;
    public DataModel dataStore;
    public boolean loggedIn = false;
    public boolean inProgress = false;
    /** The text being composed, kept between screens. */
    public String statusText = "";
    /** The contact list. */
    public ItemListScreen2 primaryListView;

    private ResourceTable uiResources;
    private ResourceTable helpResources;
    private final Image[] icons = new Image[21];

    private ItemList itemList;
    private ItemList.DetailList detailList;
    private ItemListScreen itemListScreen;
    private ComposeForm composeForm;
    private PasswordResetForm signInForm;
    private OptionsMenu.ChoiceList choiceList;
    private FileBrowser fileBrowser;
    private CameraForm cameraForm;
    private AudioRecordForm audioForm;
    /** The offer to report an unreadable store, until it is answered. */
    private InfoForm report;

    private AppController() {
    }

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /** Debug mode is on when the JAD says PelnoRex-Debug: true. */
    public static boolean isDebugMode() {
        return instance != null && instance.midlet != null && "true".equals(instance.midlet.getAppProperty("PelnoRex-Debug"));
    }

    /** Takes the display, loads the resources and opens the store with the stored account and settings. */
    public final void show(Display display) throws StorageException {
        this.display = display;
        dataStore = new DataModel(midlet.getAppProperty("PelnoRex-Server-Host"), new HttpConnector(), midlet.getAppProperty("PelnoRex-Locale"));
        uiResources = dataStore.getUiResources();
        helpResources = dataStore.getHelpResources();
        try {
            dataStore.loadStorage();
            Settings settings = Settings.getInstance();
            settings.page = dataStore.getAccount();
            settings.platformInfo = dataStore.getCredentials();
            dataStore.reloadEntries();
            dataStore.reloadLists();
        } catch (StorageException e) {
            if (report == null) {
                throw e;
            }
            /* the store was deleted: no account any more */
            Settings.getInstance().page = null;
        }
    }

    /** Shows the first screen: the main list when an account is stored, the sign-in otherwise. */
    public final void refreshDisplay() {
        Page page = Settings.getInstance().page;
        if (report != null) {
            show(report);
        } else if (page == null) {
            signInForm().setState((byte) 2, null);
            show(signInForm());
        } else {
            dispatchAction(33);
        }
    }

    public final void show(Displayable displayable) {
        display.setCurrent(displayable);
    }

    public final String getString(int index) {
        String s = (uiResources == null) ? null : uiResources.getString(index);
        return (s == null) ? "" : s;
    }

    public final String getCatalogString(int index) {
        String s = (helpResources == null) ? null : helpResources.getString(index);
        return (s == null) ? "" : s;
    }

    /** Icon i of /rsrc/icons/i.png; 0 is the MIDlet's icon. */
    public final Image getIcon(byte index) {
        if (index < 0 || index >= icons.length) {
            index = 16;
        }
        if (icons[index] == null) {
            try {
                icons[index] = Image.createImage("/rsrc/icons/" + index + ".png");
            } catch (Exception e) {
                icons[index] = Image.createImage(16, 16);
            }
        }
        return icons[index];
    }

    public final String toUtf8String(ByteArrayOutputStream buffer) {
        byte[] bytes = buffer.toByteArray();
        try {
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return new String(bytes);
        }
    }

    public final int getScreenWidth(Displayable displayable) {
        int width = displayable.getWidth();
        return (width > 20) ? width - 10 : 166;
    }

    public final void setCurrentItem(Item item) {
        display.setCurrentItem(item);
    }

    public final String getStatus() {
        return statusText;
    }

    private Alert warning(String text) {
        Alert alert = new Alert(getString(0), text, null, AlertType.WARNING);
        alert.setTimeout(Alert.FOREVER);
        return alert;
    }

    /**
     * Warnings queue behind the screen changes asked for before them: MicroEmulator shows a screen
     * later (setCurrent(Displayable), e.g. after a command of its menu), but setCurrent(Alert, next) at once.
     */
    public final void showWarning(String text) {
        display.setCurrent(warning(text));
    }

    public final void showWarningOn(final String text, final Displayable next) {
        display.callSerially(new Runnable() {
            public void run() {
                display.setCurrent(warning(text), next);
            }
        });
    }

    /** A warning whose dismissal goes to listener, which shows screen again. */
    public final void showWarningWith(String text, Displayable screen, CommandListener listener) {
        Alert alert = warning(text);
        alert.setCommandListener(listener);
        display.setCurrent(alert);
    }

    /** Tells that the server cannot be reached; OK goes back to the sign-in. */
    public final void showConnectionError(int code) {
        new AlertScreen(getString(21) + " (" + code + ")", 10, Settings.getInstance().page).show(display.getCurrent());
    }

    /** The account is unknown: the terms of use, then the sign-up. */
    public final void showWaiting() {
        try {
            show(new HelpForm());
        } catch (StorageException e) {
            show(new SignUpForm());
        }
    }

    /** The account is unknown and the locale preset: straight to the sign-up. */
    public final void showAccountInfo(boolean unknown, Page page, Displayable from) {
        show(new SignUpForm());
    }

    /** The store was unreadable (and deleted when deleted): offer to report it. */
    public final void sendReport(boolean deleted, byte type) {
        show(report = new InfoForm(String.valueOf(type)));
    }

    /** Sends an entity's change (read state) to the server off the UI thread. */
    public final void sendAsync(final MobileMessage entity, boolean wait) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    dataStore.sendItem(entity);
                } catch (Exception e) {
                }
            }
        });
        t.start();
        if (wait) {
            try {
                t.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /** What an AlertScreen's command leads to. */
    public final void handleAction(int action, Page page) {
        if (action == 3) {
            signInForm().setState((byte) 2, page == null ? null : page.email);
            show(signInForm());
        } else if (action == 4) {
            dispatchAction(33);
        } else if (action == 5) {
            dispatchAction(81);
        }
    }

    /** Commands that no screen handles itself. */
    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.EXIT) {
            dispatchAction(81);
        } else if (c.getCommandType() == Command.HELP) {
            dispatchWithArgs(50, new Object[] {new Integer(20), new Integer(0), d});
        } else if (c.getCommandType() == Command.BACK) {
            dispatchAction(33);
        }
    }

    public final void dispatchAction(int action) {
        dispatchWithArgs(action, null);
    }

    public final void dispatchWithArgs(int action, Object[] args) {
        try {
            dispatch(action, (args == null) ? new Object[0] : args);
        } catch (StorageException e) {
            showWarning(e.getMessage());
        } catch (SecurityException e) {
            showConnectionError(2);
        } catch (Exception e) {
            e.printStackTrace();
            showWarning(e.toString());
        }
    }

    private void dispatch(int action, Object[] args) throws Exception {
        Settings settings = Settings.getInstance();
        switch (action) {
            case 1:
                saveAccount();
                SettingsForm first = new SettingsForm();
                first.populate((Page) args[0], (MediaAttachment) args[1]);
                show(first);
                break;
            case 2:
                show(new MainMenu());
                break;
            case 3:
                show(helpMenu());
                break;
            case 5:
                dataStore.setCredentials((MediaAttachment) args[1]);
                settings.platformInfo = (MediaAttachment) args[1];
                NetworkMonitor.getInstance().enabled = !settings.platformInfo.offline;
                dispatchAction(33);
                break;
            case 7:
                SettingsForm form = new SettingsForm();
                form.populate(settings.page, settings.platformInfo);
                show(form);
                break;
            case 10:
                showContacts(List.IMPLICIT, args.length > 0 ? (MobileMessage) args[0] : null);
                break;
            case 15:
                Node shared = (Node) args[0];
                statusText = shared.name + " " + shared.phone;
                composeForm().showComposer(true, false);
                show(composeForm());
                break;
            case 17:
                show(new ContactForm(dataStore.findSetting(((Integer) args[0]).intValue())));
                break;
            case 20:
            case 48:
                statusText = "";
                composeForm().showComposer(false, false);
                show(composeForm());
                break;
            case 21:
                openItem((MobileMessage) args[0], (AudioMessage) args[1], ((Integer) args[2]).intValue());
                break;
            case 22:
                compose(args);
                break;
            case 24:
            case 57:
                send(args);
                break;
            case 54:
                send(new Object[] {args[0], args[1]});
                break;
            case 31:
                Node node = (Node) args[0];
                show(node.level == 0 ? (Displayable) new ContactForm(node) : new ProfileForm(node));
                break;
            case 32:
                midlet.platformRequest("tel:" + ((Node) args[0]).phone);
                break;
            case 33:
                if (settings.page == null) {
                    showMainList();
                } else {
                    try {
                        fetch();
                    } catch (StorageException e) {
                        showMainList();
                        throw e;
                    }
                }
                break;
            case 36:
                sendToNumbers((Message) args[1], args.length > 2 ? (String[]) args[2] : new String[] {((Node) args[0]).address});
                break;
            case 37:
            case 38:
            case 47:
                MobileMessage request = (MobileMessage) args[0];
                dataStore.sendMessage(new QueuedItem(request, (byte) (action == 37 ? 1 : action == 38 ? 2 : 0)));
                dataStore.removeItem(request);
                dispatchAction(33);
                break;
            case 39:
                dataStore.dropSetting(((Node) args[0]).id);
                dispatchAction(10);
                break;
            case 41:
                showWarning("Store " + dataStore.getStorageName() + " state " + NetworkMonitor.getInstance().getStateCode());
                break;
            case 42:
                saveDraft((Message) args[0]);
                dispatchAction(33);
                break;
            case 44:
                show(new AboutForm());
                break;
            case 46:
                fetch();
                break;
            case 49:
                itemListScreen().populate(null, 4);
                show(itemListScreen());
                break;
            case 50:
                showHelp(args);
                break;
            case 51:
                openEntry(args);
                break;
            case 52:
                showGroup((MobileMessage) args[0]);
                break;
            case 53:
                midlet.platformRequest((String) args[0]);
                break;
            case 55:
                fileBrowser().startOpen((Message) args[0], (Displayable) args[1]);
                break;
            case 56:
                midlet.platformRequest(midlet.getAppProperty("PelnoRex-Server-Host") + "/mobile/");
                break;
            case 58:
                showContacts(List.MULTIPLE, (MobileMessage) args[0]);
                break;
            case 59:
                show(composeForm());
                break;
            case 60:
                Message image = findMessage(Short.parseShort((String) args[0]), null);
                if (image != null) {
                    show(new OfferForm(image, null, null, 0, true, null));
                }
                break;
            case 61:
                settings.platformInfo.subKind = (byte) (settings.platformInfo.subKind == 0 ? 1 : 0);
                dataStore.setCredentials(settings.platformInfo);
                showContacts(List.IMPLICIT, null);
                break;
            case 65:
                cameraForm().capturePhoto();
                dispatchWithArgs(22, new Object[] {args[0], args[1]});
                break;
            case 66:
                show(new SelectionList(ContactReader.readContacts()));
                break;
            case 67:
                statusText = "";
                composeForm().showRecipients((Vector) args[0]);
                show(composeForm());
                break;
            case 68:
                Message copy = (args[0] instanceof Message) ? copyOf((Message) dataStore.getItem(((Message) args[0]).primaryKey)) : new Message((short) 0);
                copy.text = ((Entry) args[0]).getBody();
                statusText = copy.text;
                composeForm().showDraft(copy, null);
                show(composeForm());
                break;
            case 69:
                Message export = new Message((short) 0);
                StringBuffer lines = new StringBuffer();
                Vector items = (Vector) args[0];
                for (int i = 0; items != null && i < items.size(); i++) {
                    if (items.elementAt(i) instanceof Entry) {
                        lines.append(((Entry) items.elementAt(i)).getBody()).append('\n');
                    }
                }
                export.text = lines.toString();
                export.attachment = new FileRecord((byte) 1);
                export.attachment.name = "export.txt";
                fileBrowser().startOpen(export, display.getCurrent());
                break;
            case 73:
                RegistrationRequest registration = (RegistrationRequest) args[0];
                dataStore.connection.send(registration);
                signInForm().setState((byte) 1, registration.username);
                show(signInForm());
                break;
            case 74:
                if (dataStore.verifyCredentials(midlet.getAppProperty("PelnoRex-Reference"), settings.platformInfo)) {
                    show(new SignUpForm());
                } else {
                    showWarning(getString(205));
                }
                break;
            case 75:
                show(new SignUpForm());
                break;
            case 76:
                report = null;
                dataStore.sendCommand(Byte.parseByte((String) args[0]));
                refreshDisplay();
                break;
            case 81:
                midlet.shutdown();
                midlet.notifyDestroyed();
                break;
            case 82:
                saveFile((Message) args[0]);
                show((Displayable) args[1]);
                break;
            default:
                break;
        }
    }

    /** Stores the signed-in account the first time. */
    private void saveAccount() throws StorageException {
        Page page = Settings.getInstance().page;
        if (page != null && page.getPrimaryKey() == 0) {
            dataStore.saveAccount(page);
        }
    }

    /** The main list: the groups and entries with their counts. */
    private void showMainList() throws StorageException {
        saveAccount();
        if (itemList == null) {
            itemList = new ItemList();
            itemList.addCommand(new Command("Exit", Command.EXIT, 2));
            itemList.addCommand(new Command(getString(41), Command.HELP, 3));
        }
        Vector entries = dataStore.getEntriesByGroup(-1);
        for (int i = 0; i < entries.size(); i++) {
            dataStore.collectChildren((MobileMessage) entries.elementAt(i), 1);
        }
        itemList.populate(dataStore.getActiveItems(), entries);
        show(itemList);
    }

    /** Fetches what the server holds for this account and files it. */
    private void fetch() throws StorageException {
        MobileMessage[] fetched;
        try {
            fetched = dataStore.fetchItems(true);
        } catch (StorageException e) {
            Page page = Settings.getInstance().page;
            if (e.code != 18 || page == null) {
                throw e;
            }
            /* the session ended: sign in again with the stored account */
            dataStore.login(page.email, page.password);
            Settings.getInstance().page = page;
            fetched = dataStore.fetchItems(true);
        }
        boolean fresh = false;
        for (int i = 0; i < fetched.length; i++) {
            MobileMessage m = fetched[i];
            if (m instanceof FileMessage) {
                dataStore.updateItem((FileMessage) m);
            } else if (m instanceof AudioMessage) {
                dataStore.updateEntry((AudioMessage) m);
            } else if (m instanceof PartList) {
                NetworkMonitor.getInstance().items = ((PartList) m).parts;
            } else if (m instanceof VariantRecord) {
                VariantRecord change = (VariantRecord) m;
                if (change.type == 1) {
                    dataStore.putSetting((Node) change.value);
                } else if (change.type == 2) {
                    dataStore.removeSettingById(((Integer) change.value).intValue());
                }
            } else if (m instanceof Message || m instanceof MultimediaMessage) {
                m.messageState = 1;
                if (m instanceof Message) {
                    ((Message) m).kind = 1;
                }
                dataStore.addOutbound(m, true);
                dataStore.addMessage(m);
                fresh = true;
            } else if (m instanceof ChatMessage || m instanceof RequestMessage) {
                m.messageState = 1;
                dataStore.addItem(m);
                dataStore.addMessage(m);
                fresh = true;
            }
        }
        if (fresh) {
            dispatchAction(49);
        } else {
            showMainList();
        }
    }

    /** Opens an entity of a list in the screen its type calls for; an unread one becomes read. */
    private void openItem(MobileMessage item, AudioMessage folder, int mode) throws StorageException {
        boolean unread = item.messageState == 1;
        if (item instanceof Message) {
            Message message = (Message) item;
            Node node = dataStore.findSetting(message.boardId != 0 ? message.boardId
                    : (message.nodeIds != null && message.nodeIds.length > 0) ? message.nodeIds[0] : 0);
            if (message.flags == 1) {
                statusText = message.text;
                composeForm().showDraft(message, node);
                show(composeForm());
            } else {
                show(new OfferForm(message, folder, node, mode, false, null));
            }
        } else if (item instanceof MultimediaMessage) {
            new BrowserCanvas((MultimediaMessage) item, folder != null ? folder : dataStore.findEntryById(item.index));
        } else if (item instanceof RequestMessage) {
            show(new ItemDetailScreen(item, ((RequestMessage) item).getAttachment()));
        }
        if (unread) {
            item.messageState = 0;
            sendAsync(item, false);
            dataStore.saveItem(item, false);
        }
    }

    /** Opens an entry's list in the mode given, -1 when none. */
    private void openEntry(Object[] args) throws StorageException {
        int mode = (args.length > 1) ? ((Integer) args[1]).intValue() : -1;
        Object entry = (args.length > 0) ? args[0] : null;
        if (entry != null && !(entry instanceof AudioMessage)) {
            dispatchAction(33);
            return;
        }
        AudioMessage folder = (AudioMessage) entry;
        if (folder != null && folder.kind == 2 && folder.name.equals("")) {
            AudioMessage stored = dataStore.findEntryById(folder.id);
            if (stored != null) {
                folder = stored;
            }
        }
        if (folder != null) {
            dataStore.collectChildren(folder, mode == 0 ? 0 : 1);
        }
        itemListScreen().populate(folder, mode);
        show(itemListScreen());
    }

    private void showGroup(MobileMessage ref) throws StorageException {
        FileMessage group = (ref instanceof FileMessage) ? (FileMessage) ref
                : dataStore.findItem(((AudioMessage) ref).groupId);
        if (group == null) {
            dispatchAction(33);
            return;
        }
        if (detailList == null) {
            detailList = new ItemList.DetailList();
        }
        detailList.populate(dataStore.getEntriesByGroup(group.groupId), group);
        show(detailList);
    }

    /** The contact list, for browsing or, with a draft as parent, for picking its recipients. */
    private void showContacts(int type, MobileMessage parent) throws StorageException {
        primaryListView = new ItemListScreen2(type, dataStore.getSettings());
        primaryListView.refresh(NetworkMonitor.getInstance().items, true);
        primaryListView.update(NetworkMonitor.getInstance().items, parent, parent == null);
        show(primaryListView);
    }

    /** Composing, in each form that its callers send. */
    private void compose(Object[] args) throws StorageException {
        ComposeForm form = composeForm();
        if (args.length == 0) {
            AudioMessage folder = itemListScreen().folder;
            form.showTarget(folder == null ? 0 : folder.id, folder);
        } else if (args[0] instanceof MediaMessage) {
            MediaMessage media = (MediaMessage) args[0];
            Message draft = (form.draft != null) ? form.draft : new Message((short) 0);
            statusText = draft.text;
            if (media.imageData != null) {
                draft.setPrimaryData(media.imageData);
            }
            if (media.audioData != null) {
                draft.setSecondaryData(media.audioData);
                /* the recording (AudioRecordForm records amr) is the message's file */
                draft.attachment = new FileRecord((byte) 2);
                draft.attachment.name = "voice.amr";
                draft.attachment.size = media.audioData.length;
            }
            form.showDraft(draft, (Node) args[1]);
        } else if (args[0] instanceof Message) {
            Message draft = (Message) args[0];
            if (draft.attachment != null && draft.attachment.size > 0 && draft.secondaryData == null) {
                draft.setSecondaryData(readFile(draft.attachment.path + draft.attachment.name));
                statusText = draft.text;
            }
            form.showDraft(draft, args.length > 1 ? (Node) args[1] : null);
        } else if (args[0] instanceof Integer && args.length == 2 && args[1] instanceof AudioMessage) {
            Node sender = dataStore.findSetting(((Integer) args[0]).intValue());
            if (sender != null && ((AudioMessage) args[1]).kind == 2) {
                form.showDraft(null, sender);
            } else {
                form.showTarget(((AudioMessage) args[1]).id, (AudioMessage) args[1]);
            }
        } else if (args.length == 2 && args[1] instanceof Node) {
            form.showDraft(null, (Node) args[1]);
        } else if (args.length >= 3 && args[2] != null) {
            form.showComposer(true, args.length == 5);
        } else {
            form.showComposer(false, false);
        }
        show(form);
    }

    /** Sends a draft: to an entry, a node, the picked nodes, or the draft's own recipients. */
    private void send(Object[] args) throws StorageException {
        Message draft = (Message) args[0];
        Object to = (args.length > 1) ? args[1] : null;
        if (to instanceof AudioMessage) {
            draft.nodeIds = null;
            if (draft.type == 4) {
                attach(draft);
                return;
            }
            draft.primaryKey = 0;
            if (((AudioMessage) to).kind == 2) {
                showContacts(List.IMPLICIT, draft);
            } else {
                deliver(draft, null, (AudioMessage) to);
            }
        } else if (to instanceof Node) {
            deliver(draft, new int[] {((Node) to).id}, null);
        } else if (to instanceof int[]) {
            deliver(draft, (int[]) to, null);
        } else if (draft.address != null && !draft.address.equals("")) {
            sendToNumbers(draft, new String[] {draft.address});
        } else if (draft.nodeIds != null && draft.nodeIds.length > 0 && draft.nodeIds[0] != 0) {
            deliver(draft, draft.nodeIds, null);
        } else {
            showContacts(List.IMPLICIT, draft);
        }
    }

    private void sendToNumbers(Message draft, String[] numbers) throws StorageException {
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != null && !numbers[i].equals("")) {
                Message one = (i == 0) ? draft : copyOf(draft);
                one.setRecipient(numbers[i]);
                one.nodeIds = null;
                deliver(one, null, null);
            }
        }
    }

    private static Message copyOf(Message draft) {
        Message m = new Message((short) 0);
        m.text = draft.text;
        m.timestamp = draft.timestamp;
        m.setPrimaryData(draft.primaryData);
        m.setSecondaryData(draft.secondaryData);
        m.attachment = draft.attachment;
        return m;
    }

    /** Sends draft to the server and files it in the outbox of its entry. */
    private void deliver(Message draft, int[] nodeIds, AudioMessage entry) throws StorageException {
        if (nodeIds != null) {
            draft.nodeIds = nodeIds;
        }
        AudioMessage home = (entry != null) ? entry : personalEntry();
        draft.index = (home == null) ? 0 : home.id;
        draft.direction = 0;
        draft.boardId = 0;
        draft.messageState = 0;
        draft.size = draft.text.length() + draft.primaryLength + draft.secondaryLength;
        if (draft.title.equals("")) {
            /* what the reading screen shows as the message */
            draft.title = draft.text;
        }
        dataStore.sendItem(draft);
        if (draft.primaryKey != 0) {
            dataStore.removeItem(draft);
            draft.primaryKey = 0;
        }
        draft.flags = 0;
        dataStore.addOutbound(draft, true);
        statusText = "";
        if (home != null) {
            dispatchWithArgs(51, new Object[] {home, new Integer(0)});
        } else {
            dispatchAction(33);
        }
    }

    private void saveDraft(Message draft) throws StorageException {
        AudioMessage home = personalEntry();
        draft.index = (home == null) ? 0 : home.id;
        draft.flags = 1;
        draft.direction = 0;
        draft.messageState = 0;
        if (draft.primaryKey == 0) {
            dataStore.addOutbound(draft, true);
        } else {
            dataStore.saveItem(draft, true);
        }
        statusText = "";
    }

    /** The entry of kind 2 that holds the messages to and from contacts. */
    private AudioMessage personalEntry() {
        Vector entries = dataStore.getEntriesByGroup(-1);
        for (int i = 0; i < entries.size(); i++) {
            if (((AudioMessage) entries.elementAt(i)).kind == 2) {
                return (AudioMessage) entries.elementAt(i);
            }
        }
        return null;
    }

    /** The message of an entry with the id given, or with the download url when one is given. */
    private Message findMessage(short id, String url) {
        Vector entries = dataStore.getEntriesByGroup(-1);
        for (int i = 0; i < entries.size() * 2; i++) {
            Vector list = dataStore.collectChildren((MobileMessage) entries.elementAt(i / 2), i % 2);
            for (int j = 0; j < list.size(); j++) {
                if (list.elementAt(j) instanceof Message) {
                    Message m = (Message) list.elementAt(j);
                    if ((url == null) ? m.id == id : url.equals(m.downloadUrl)) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    /** A message's download arrived: it becomes the stored message's data. */
    public final void downloaded(String url, byte[] data) {
        Message m = findMessage((short) 0, url);
        if (m != null) {
            m.setSecondaryData(data);
            m.downloadSize = data.length;
            m.pendingDownload = false;
            try {
                dataStore.saveItem(m, true);
            } catch (StorageException e) {
                showWarning(e.getMessage());
            }
        }
    }

    /** Help: chapter id with anchor 0 is its page list, anchor 1 the page id itself. */
    private void showHelp(Object[] args) {
        if (args.length == 0) {
            show(helpMenu());
            return;
        }
        int id = ((Integer) args[0]).intValue();
        int anchor = ((Integer) args[1]).intValue();
        Displayable back = (args.length > 2) ? (Displayable) args[2] : display.getCurrent();
        if (anchor == 0) {
            Vector pages = new Vector();
            for (int i = id + 1; i < id + 20; i++) {
                if (getCatalogString(i).indexOf('&') > 0) {
                    pages.addElement(getCatalogString(i));
                }
            }
            String[] items = new String[pages.size()];
            pages.copyInto(items);
            if (choiceList == null) {
                choiceList = new OptionsMenu.ChoiceList();
            }
            choiceList.populate(items, id, (args.length > 2) ? back : null);
            show(choiceList);
        } else {
            String page = getCatalogString(id);
            String html = page.substring(page.indexOf('&') + 1);
            new BrowserCanvas(html, HtmlTitleReader.extractTitle(page), back);
        }
    }

    /** The attach choice of composing: a photo, a voice message or a file. */
    private void attach(final Message draft) {
        /* the attach command's marks: cancelling leaves the draft as it was */
        draft.type = 2;
        composeForm().pendingTarget = null;
        final List choice = new List(getString(227), List.IMPLICIT, new String[] {getString(95), getString(168), getString(216)}, null);
        choice.addCommand(new Command(getString(10), Command.BACK, 1));
        choice.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                try {
                    MediaMessage media = new MediaMessage((short) 0);
                    if (c != List.SELECT_COMMAND) {
                        show(composeForm());
                    } else if (choice.getSelectedIndex() == 0) {
                        cameraForm().start(media, null);
                        show(cameraForm());
                    } else if (choice.getSelectedIndex() == 1) {
                        if (audioForm == null) {
                            audioForm = new AudioRecordForm();
                        }
                        audioForm.prepare(media, null);
                        show(audioForm);
                    } else {
                        draft.attachment = new FileRecord((byte) 2);
                        fileBrowser().startSave(draft, null, composeForm());
                    }
                } catch (StorageException e) {
                    showWarningOn(e.getMessage(), composeForm());
                }
            }
        });
        show(choice);
    }

    private static byte[] readFile(String path) throws StorageException {
        FileConnection file = null;
        java.io.InputStream in = null;
        try {
            file = (FileConnection) Connector.open("file://localhost/" + path, Connector.READ);
            in = file.openInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int n;
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            return data.toByteArray();
        } catch (java.io.IOException e) {
            throw new StorageException(e);
        } finally {
            StreamUtil.close(in);
            StreamUtil.close(file);
        }
    }

    /** Writes a message's file (its data, or its text) into the folder that the file browser chose. */
    private void saveFile(Message session) throws Exception {
        FileConnection file = null;
        OutputStream out = null;
        try {
            file = (FileConnection) Connector.open("file://localhost/" + session.attachment.path + session.attachment.label);
            if (!file.exists()) {
                file.create();
            } else {
                file.truncate(0);
            }
            out = file.openOutputStream();
            Message full = (session.primaryKey > 0) ? (Message) dataStore.getItem(session.primaryKey) : session;
            byte[] data = (full.secondaryData != null) ? full.secondaryData : session.text.getBytes("UTF-8");
            out.write(data);
        } finally {
            StreamUtil.close(out);
            StreamUtil.close(file);
        }
    }

    /** The list of help chapters, with Back to the main list. */
    private OptionsMenu helpMenu() {
        OptionsMenu menu = new OptionsMenu();
        menu.addCommand(new Command(getString(10), Command.BACK, 1));
        return menu;
    }

    private PasswordResetForm signInForm() {
        if (signInForm == null) {
            signInForm = new PasswordResetForm();
        }
        return signInForm;
    }

    private ComposeForm composeForm() {
        if (composeForm == null) {
            composeForm = new ComposeForm();
        }
        return composeForm;
    }

    private ItemListScreen itemListScreen() {
        if (itemListScreen == null) {
            itemListScreen = new ItemListScreen();
        }
        return itemListScreen;
    }

    private FileBrowser fileBrowser() {
        if (fileBrowser == null) {
            fileBrowser = new FileBrowser();
        }
        return fileBrowser;
    }

    private CameraForm cameraForm() throws StorageException {
        if (cameraForm == null) {
            cameraForm = new CameraForm();
        }
        return cameraForm;
    }
}
