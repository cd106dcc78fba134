package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Every record kind through the record store and the wire, and DataModel's list rules. */
public class StoreTest {
    private static DataModel model;

    @BeforeClass
    public static void startPhone() throws Exception {
        model = Phone.start(1, "file").dataStore;
    }

    static byte[] stored(BinaryWritable record) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        record.writeWithExtras(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    static byte[] wire(MobileMessage entity) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        entity.writeHeader(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    static DataInputStream in(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    static Message message(int index, int boardId, int[] nodeIds, byte state) {
        Message m = new Message((short) 0);
        m.index = (short) index;
        m.boardId = boardId;
        m.nodeIds = nodeIds;
        m.messageState = state;
        m.text = "hello " + boardId;
        m.size = m.text.length();
        return m;
    }

    static MultimediaMessage richMessage(int senderId) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("<title>Rich</title><b>bold</b>");
        out.writeInt(senderId);
        out.writeInt(1);
        out.writeUTF("1700000000000");
        out.writeUTF("Ann");
        out.writeUTF("tag");
        return MultimediaMessage.read(in(bytes.toByteArray()), (short) 9);
    }

    /** All entity kinds with their fields filled. */
    static MobileMessage[] entities() throws Exception {
        FileMessage group = new FileMessage((short) 41);
        group.groupId = 41;
        group.name = "Group";
        group.isGroup = true;
        group.setData(new byte[] {1, 2});
        AudioMessage entry = new AudioMessage((short) 42);
        entry.groupId = 41;
        entry.kind = 3;
        entry.name = "Channel";
        entry.limit = 7;
        entry.setImageData(new byte[] {3});
        Message message = message(42, 5, new int[] {5, 6}, (byte) 1);
        message.setPrimaryData(new byte[] {9, 8, 7});
        message.setSecondaryData(new byte[] {6});
        message.downloadUrl = "http://127.0.0.1/files/a";
        message.attachment = new FileRecord((byte) 2);
        message.attachment.name = "a.txt";
        message.attachment.size = 3;
        MediaMessage media = new MediaMessage((short) 43);
        media.caption = "photo";
        media.setImageData(new byte[] {4, 4});
        ChatMessage chat = new ChatMessage((short) 44);
        chat.body = "notice";
        chat.date = "today";
        StringRecord string = new StringRecord();
        return new MobileMessage[] {new TextMessage((short) 45), message, media, new SettingsMessage((short) 46),
            string, chat, richMessage(5), group, entry};
    }

    static Node node(int id, String name) {
        Node n = new Node();
        n.id = id;
        n.name = name;
        n.phone = "+4670000000" + id;
        n.photo = new byte[] {(byte) id};
        return n;
    }

    @Test
    public void everyRecordKindReadsBackEqualAfterARestart() throws Exception {
        Page page = new Page();
        page.email = "ann@example.org";
        page.password = "secret1";
        page.userId = 5;
        model.saveAccount(page);
        MediaAttachment info = model.getCredentials();
        info.flagged = true;
        info.kind = 7;
        info.setData(new byte[] {1});
        model.setCredentials(info);
        StringRecord2 config = new StringRecord2();
        config.text = "config";
        model.setConfig(config);
        Node contact = node(5, "Ann");
        model.putSetting(contact);
        MobileMessage[] entities = entities();
        byte[][] before = new byte[entities.length][];
        for (int i = 0; i < entities.length; i++) {
            before[i] = stored(entities[i]);
            model.saveItem(entities[i], true);
        }

        AppController.getInstance().dispatchAction(81);
        model = Phone.start(1, "file").dataStore;

        assertArrayEquals(stored(page), stored(model.getAccount()));
        assertArrayEquals(stored(info), stored(model.getCredentials()));
        assertArrayEquals(stored(config), stored(model.getConfig()));
        assertArrayEquals(stored(contact), stored(model.getSetting(5, true)));
        for (int i = 0; i < entities.length; i++) {
            assertArrayEquals(entities[i].getClass().getSimpleName(), before[i], stored(model.getItem(entities[i].primaryKey)));
        }
        assertEquals("the lists fill from the store", 2, model.getEntriesByGroup(41).size() + model.getActiveItems().size());
        assertEquals(1, model.findOutbound(contact).size());
    }

    @Test
    public void everyRecordKindReadsBackEqualFromTheWire() throws Exception {
        MobileMessage[] entities = entities();
        for (int i = 0; i < entities.length; i++) {
            MobileMessage read = MobileMessage.read(in(wire(entities[i])));
            assertEquals(entities[i].getClass(), read.getClass());
            assertArrayEquals(wire(entities[i]), wire(read));
        }
        Node n = node(8, "Bo");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        n.writeTo(new DataOutputStream(bytes));
        assertArrayEquals(stored(n), stored(Node.readFrom(in(bytes.toByteArray()))));
    }

    @Test
    public void removingTheLastEntryOfAGroupRemovesTheGroupAndOrphansGo() throws Exception {
        FileMessage kept = new FileMessage((short) 61);
        FileMessage orphan = new FileMessage((short) 62);
        model.updateItem(kept);
        model.updateItem(orphan);
        AudioMessage first = new AudioMessage((short) 63);
        first.groupId = 61;
        AudioMessage second = new AudioMessage((short) 64);
        second.groupId = 61;
        model.updateEntry(first);
        assertNull("no entry refers to the orphan group", model.findItem(62));
        model.updateEntry(second);
        second.removed = true;
        model.updateEntry(second);
        assertNotNull(model.findItem(61));
        AudioMessage last = new AudioMessage((short) 63);
        last.groupId = 61;
        last.removed = true;
        model.updateEntry(last);
        assertNull(model.findItem(61));
        assertEquals(0, model.getEntriesByGroup(61).size());
    }

    @Test
    public void countsOutboundAndTrimmingFollowTheEntry() throws Exception {
        AudioMessage entry = new AudioMessage((short) 71);
        entry.limit = 3;
        model.updateEntry(entry);
        model.addOutbound(message(71, 0, new int[] {9}, (byte) 0), true);
        model.addOutbound(message(71, 9, null, (byte) 1), true);
        model.addOutbound(message(71, 9, null, (byte) 0), true);
        assertEquals(1, model.collectChildren(entry, 0).size());
        assertEquals("unread of the whole entry", 1, entry.unread);
        assertEquals(2, model.collectChildren(entry, 1).size());
        assertEquals(1, entry.unread);

        Node nine = node(9, "Nine");
        assertEquals("by board id and by target", 3, model.findOutbound(nine).size());
        model.limit = 2;
        assertEquals(2, model.findOutbound(nine).size());
        model.limit = 10;

        model.addOutbound(message(71, 9, null, (byte) 0), true);
        assertEquals("the oldest goes past the entry's limit", 0, model.collectChildren(entry, 0).size());
        assertEquals(3, model.collectChildren(entry, 1).size());
    }

    @Test
    public void removalsReachEveryEntryAndMessageOfTheirKind() throws Exception {
        FileMessage group = new FileMessage((short) 81);
        model.updateItem(group);
        AudioMessage first = new AudioMessage((short) 83);
        first.groupId = 81;
        AudioMessage second = new AudioMessage((short) 84);
        second.groupId = 81;
        model.updateEntry(first);
        model.updateEntry(second);
        first.removed = true;
        second.removed = true;
        model.updateEntry(new AudioMessage((short) 85));
        assertEquals("both entries go with their group", 0, model.getEntriesByGroup(81).size());

        AudioMessage entry = new AudioMessage((short) 91);
        model.updateEntry(entry);
        model.addOutbound(message(91, 7, null, (byte) 0), true);
        model.addOutbound(message(91, 7, null, (byte) 0), true);
        AudioMessage removed = new AudioMessage((short) 91);
        removed.removed = true;
        model.updateEntry(removed);
        assertEquals("both messages go with their entry", 0, model.collectChildren(entry, 1).size());

        model.addOutbound(message(99, 7, null, (byte) 0), true);
        assertEquals("a message of no entry is kept", 1, model.collectChildren(new AudioMessage((short) 99), 1).size());
    }

    @Test
    public void onlyNoticesPastTheLimitAreTrimmed() throws Exception {
        int limit = Settings.getInstance().platformInfo.limit;
        Settings.getInstance().platformInfo.limit = 1;
        MediaMessage photo = new MediaMessage((short) 87);
        model.addItem(photo);
        model.addItem(new ChatMessage((short) 88));
        model.addItem(new ChatMessage((short) 89));
        Settings.getInstance().platformInfo.limit = limit;
        assertEquals(1, model.getSpecialItems().size());
        assertTrue("the photo request stays", model.getGroupedItems().contains(photo));
    }

    @Test
    public void aGroupListOpensTheEntryOfTheChosenRow() throws Exception {
        FileMessage group = new FileMessage((short) 95);
        group.groupId = 95;
        group.isGroup = true;
        model.updateItem(group);
        AudioMessage hidden = new AudioMessage((short) 96);
        hidden.groupId = 95;
        hidden.name = "Hidden";
        hidden.deleteMode = true;
        AudioMessage shown = new AudioMessage((short) 97);
        shown.groupId = 95;
        shown.name = "Shown";
        model.updateEntry(shown);
        model.updateEntry(hidden);
        AppController.getInstance().dispatchWithArgs(52, new Object[] {group});
        ItemList.DetailList rows = Phone.waitFor(ItemList.DetailList.class);
        assertEquals(1, rows.size());
        Phone.select(rows, "Shown");
        assertTrue(Phone.waitFor(ItemListScreen.class).getTitle().startsWith("Shown"));
    }

    @Test
    public void aFileRecordCopiesItsOwnBytesAndAResourceTableItsLastLine() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        FileRecord file = new FileRecord((byte) 2);
        file.size = 3;
        file.writeTo(out);
        int header = bytes.size() - 8;
        out.write(new byte[] {1, 2, 3, 4, 5});
        byte[] stream = bytes.toByteArray();
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        FileRecord.readEntryWithData(in(stream)).writeTo(new DataOutputStream(copy));
        assertEquals(header + 8 + 3, copy.size());

        ResourceTable table = ResourceTable.load("en_US", new ByteArrayInputStream("0=first\n1=last".getBytes("UTF-8")));
        assertEquals("last", table.getString(1));
    }

    @Test
    public void aFailingReadGivesTheErrorText() throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("mobispine", true);
        int key = store.addRecord(new byte[] {2, 0, 1}, 0, 3);
        store.closeRecordStore();
        try {
            model.getItem(key);
            throw new AssertionError("read a corrupt record");
        } catch (StorageException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Something went wrong"));
        }
        store = javax.microedition.rms.RecordStore.openRecordStore("mobispine", true);
        store.deleteRecord(key);
        store.closeRecordStore();
    }
}
