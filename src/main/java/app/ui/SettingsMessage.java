package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The contact request (type 8): a contact (its attachment node) asks to be
 * added; pinned when it is shown with the contact's details.
 */
public final class SettingsMessage extends RequestMessage {
    public boolean pinned = false;

    public SettingsMessage(short id) {
        super((byte) 8, id);
    }

    final void writeBody(DataOutputStream out) throws IOException {
        out.writeBoolean(pinned);
        writeNode(out, attachment);
    }

    public static SettingsMessage read(DataInputStream in, short id) throws IOException {
        SettingsMessage m = new SettingsMessage(id);
        m.pinned = in.readBoolean();
        m.attachment = readNode(in);
        return m;
    }
}
