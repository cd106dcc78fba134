// A stand-in for the PelnoRex server, which cannot be had: the wire form of the client's type-2 Message
// (app.ui.Message) and the small writers for the other entities the server sends.
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A Message body as the client wrote it, field by field, so that it can be delivered unchanged. */
final class WireMessage {
    short serverId; // set on a delivered copy
    String text, timestamp, title, nodeName, address;
    String downloadUrl; // null when the message has none
    int downloadSize, imageSize, size, flags, boardId;
    int[] nodeIds = new int[0];
    byte kind;
    short type;
    byte direction;
    boolean pendingDownload;
    boolean hasPrimary, hasSecondary;
    byte[] primary, secondary;
    byte[] fileSummary; // the attached file's summary, kept as it came; null when none

    /** Reads the body that follows the entity header. */
    static WireMessage read(DataInputStream in) throws IOException {
        WireMessage m = new WireMessage();
        m.text = in.readUTF();
        m.timestamp = in.readUTF();
        m.title = in.readUTF();
        m.nodeName = in.readUTF();
        m.address = in.readUTF();
        m.downloadUrl = in.readBoolean() ? in.readUTF() : null;
        m.downloadSize = in.readInt();
        m.imageSize = in.readInt();
        m.size = in.readInt();
        m.flags = in.readInt();
        m.boardId = in.readInt();
        int count = in.readShort();
        if (count < 0) {
            throw new IOException("negative node count");
        }
        m.nodeIds = new int[count];
        for (int i = 0; i < count; i++) {
            m.nodeIds[i] = in.readInt();
        }
        m.kind = in.readByte();
        m.type = in.readShort();
        m.direction = in.readByte();
        m.pendingDownload = in.readBoolean();
        m.hasPrimary = in.readBoolean();
        m.primary = readBytes(in);
        m.hasSecondary = in.readBoolean();
        m.secondary = readBytes(in);
        if (in.readBoolean()) {
            m.fileSummary = readFileSummary(in);
        }
        return m;
    }

    /** Writes the body that follows the entity header. */
    void write(DataOutputStream out) throws IOException {
        out.writeUTF(text);
        out.writeUTF(timestamp);
        out.writeUTF(title);
        out.writeUTF(nodeName);
        out.writeUTF(address);
        out.writeBoolean(downloadUrl != null);
        if (downloadUrl != null) {
            out.writeUTF(downloadUrl);
        }
        out.writeInt(downloadSize);
        out.writeInt(imageSize);
        out.writeInt(size);
        out.writeInt(flags);
        out.writeInt(boardId);
        out.writeShort(nodeIds.length);
        for (int id : nodeIds) {
            out.writeInt(id);
        }
        out.writeByte(kind);
        out.writeShort(type);
        out.writeByte(direction);
        out.writeBoolean(pendingDownload);
        out.writeBoolean(hasPrimary);
        writeBytes(out, primary);
        out.writeBoolean(hasSecondary);
        writeBytes(out, secondary);
        out.writeBoolean(fileSummary != null);
        if (fileSummary != null) {
            out.write(fileSummary);
        }
    }

    /** A copy of everything the sender sent, with the fields of a message received by recipientId. */
    WireMessage deliveredTo(short serverId, int recipientId, int senderId, String senderName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(new DataOutputStream(bytes));
        WireMessage m = read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        m.serverId = serverId;
        m.direction = 1;
        m.boardId = senderId;
        m.nodeIds = new int[] {recipientId};
        m.nodeName = senderName;
        m.address = "";
        m.flags = 0;
        return m;
    }

    /** Reads a file summary (FileRecord.writeSummary) and returns its bytes. */
    private static byte[] readFileSummary(DataInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(in.readByte()); // file type
        out.writeUTF(in.readUTF()); // name
        out.writeUTF(in.readUTF()); // parent
        out.writeLong(in.readLong()); // created
        out.writeLong(in.readLong()); // modified
        out.writeUTF(in.readUTF()); // permissions
        out.writeInt(in.readInt()); // flags
        out.writeLong(in.readLong()); // size
        out.writeUTF(in.readUTF()); // path
        return bytes.toByteArray();
    }

    static void writeHeader(DataOutputStream out, int type, int id, int index, int state) throws IOException {
        out.writeByte(type);
        out.writeShort(id);
        out.writeShort(index);
        out.writeByte(state);
    }

    /** An int length and the bytes; length 0 for none, as the client writes them. */
    static void writeBytes(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data == null ? 0 : data.length);
        if (data != null) {
            out.write(data);
        }
    }

    static byte[] readBytes(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > in.available()) {
            throw new IOException("bad length " + n);
        }
        if (n == 0) {
            return null;
        }
        byte[] data = new byte[n];
        in.readFully(data);
        return data;
    }
}
