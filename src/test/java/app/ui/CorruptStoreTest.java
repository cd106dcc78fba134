package app.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CorruptStoreTest {
    @Test
    public void anUnreadableStoreIsDeletedAndReported() throws Exception {
        AppController controller = Phone.start(1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(124 << 8);
        out.writeInt(3);
        for (int i = 0; i < 15; i++) {
            out.writeUTF("");
        }
        out.writeShort(0);
        out.writeInt(-5);
        RecordStore store = RecordStore.openRecordStore("mobispine", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        try {
            controller.dataStore.getSettings();
            throw new AssertionError("read a corrupt store");
        } catch (StorageException e) {
            assertEquals("The stored data cannot be read", e.getMessage());
        }
        Phone.waitFor(InfoForm.class);
        store = RecordStore.openRecordStore("mobispine", true);
        assertEquals(0, store.getNumRecords());
    }
}
