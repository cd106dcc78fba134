package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The text request (type 1): a contact (its attachment node) that came with
 * a request.
 */
public final class TextMessage extends MobileMessage {
    private Node attachment = null;

    public TextMessage(short id) {
        super((byte) 1, id);
    }

    public final Node getAttachment() {
        return attachment;
    }

    public final void writeHeader(DataOutputStream out) throws IOException {
        super.writeHeader(out);
        MediaMessage.writeNode(out, attachment);
    }

    public final void writeWithExtras(DataOutputStream out) throws IOException {
        super.writeWithExtras(out);
        MediaMessage.writeNode(out, attachment);
    }

    public static TextMessage read(DataInputStream in, short id) throws IOException {
        TextMessage m = new TextMessage(id);
        m.attachment = MediaMessage.readNode(in);
        return m;
    }
}
