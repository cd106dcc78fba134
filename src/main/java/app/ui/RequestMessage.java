package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A queued request (types 1, 4, 8) about a contact, its attachment node:
 * listed with the contact's name as its label.
 */
public abstract class RequestMessage extends MobileMessage implements Entry {
    Node attachment = null;

    RequestMessage(byte type, short id) {
        super(type, id);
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

    public String getBody() {
        return "";
    }

    public final void setBody(String body) {
    }

    public final int getStatus() {
        return 1;
    }

    static void writeNode(DataOutputStream out, Node node) throws IOException {
        out.writeBoolean(node != null);
        if (node != null) {
            node.writeTo(out);
        }
    }

    static Node readNode(DataInputStream in) throws IOException {
        return in.readBoolean() ? Node.readFrom(in) : null;
    }
}
