package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The text request (type 1): a contact (its attachment node) that came with
 * a request.
 */
public final class TextMessage extends RequestMessage {

    public TextMessage(short id) {
        super((byte) 1, id);
    }

    final void writeBody(DataOutputStream out) throws IOException {
        writeNode(out, attachment);
    }

    public static TextMessage read(DataInputStream in, short id) throws IOException {
        TextMessage m = new TextMessage(id);
        m.attachment = readNode(in);
        return m;
    }
}
