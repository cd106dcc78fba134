package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The contact request (type 8): a contact (its attachment node) asks to be
 * added; pinned when it is shown with the contact's details.
 */
public final class SettingsMessage extends MobileMessage implements Entry {
    public boolean pinned = false;
    private Node attachment = null;

    public SettingsMessage(short id) {
        super((byte) 8, id);
    }

    public final Node getAttachment() {
        return attachment;
    }

    public final boolean isDeleted() {
        return false;
    }

    public final boolean isOutgoing() {
        return false;
    }

    /** The label of the request in a list: its contact's name. */
    public final String getTimestamp() {
        return (attachment == null) ? "" : attachment.name;
    }

    public final String getBody() {
        return "";
    }

    public final void setBody(String body) {
    }

    public final int getStatus() {
        return 1;
    }

    public final void writeHeader(DataOutputStream out) throws IOException {
        super.writeHeader(out);
        store(out);
    }

    public final void writeWithExtras(DataOutputStream out) throws IOException {
        super.writeWithExtras(out);
        store(out);
    }

    private void store(DataOutputStream out) throws IOException {
        out.writeBoolean(pinned);
        MediaMessage.writeNode(out, attachment);
    }

    public static SettingsMessage read(DataInputStream in, short id) throws IOException {
        SettingsMessage m = new SettingsMessage(id);
        m.pinned = in.readBoolean();
        m.attachment = MediaMessage.readNode(in);
        return m;
    }
}
