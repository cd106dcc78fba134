package app.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import stubs.server.PelnoRexServer;

public class CorruptStoreTest {
    @Test
    public void anUnreadableStoreIsDeletedAndReported() throws Exception {
        PelnoRexServer server = PelnoRexServer.start(0);
        AppController controller = Phone.start(server.port(), "file");
        Phone.signIn(server.port(), "+46705000001");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // a stored group (type 100, read at the start) whose image has a negative length
        out.write(new byte[] {100, 0, 1, 0, 0, 0, 0, 1});
        out.writeUTF("PelnoRex");
        out.write(new byte[3]);
        out.writeInt(-5);
        RecordStore store = RecordStore.openRecordStore("mobispine", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        controller.dispatchAction(81);

        Phone.start(server.port(), "file");
        InfoForm offer = Phone.waitFor(InfoForm.class);
        Thread.sleep(1500);
        assertEquals("still offered after the start", offer, Phone.current());
        store = RecordStore.openRecordStore("mobispine", true);
        assertEquals("deleted", 0, store.getNumRecords());
        store.closeRecordStore();
        Phone.press(Phone.text(113));
        Phone.waitFor(PasswordResetForm.class);
        assertEquals("[a phone without a session reported error 100]", server.reports().toString());
        server.stop();
    }
}
