package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The sequence entry (type 101): a channel of the main list, in a group,
 * with its icon, its message limit and its unread/total counts.
 */
public final class AudioMessage extends MobileMessage {
    public short groupId = 0;
    public int kind = 0;
    public String name = "";
    public byte[] imageData = null;
    public int imageLength = 0;
    public boolean hasImage = false;
    public boolean removable = false;
    public boolean deleteMode = false;
    public boolean removed = false;
    public int limit = 50;
    public int unread = 0;
    public int total = 0;

    public AudioMessage(short id) {
        super((byte) 101, id);
    }

    public final void setImageData(byte[] data) {
        imageData = data;
        imageLength = (data == null) ? 0 : data.length;
        if (data != null) {
            hasImage = true;
        }
    }

    final void writeBody(DataOutputStream out) throws IOException {
        out.writeShort(groupId);
        out.writeInt(kind);
        out.writeUTF(name == null ? "" : name);
        out.writeBoolean(removable);
        out.writeBoolean(deleteMode);
        out.writeBoolean(removed);
        out.writeInt(limit);
        out.writeInt(unread);
        out.writeInt(total);
        out.writeBoolean(hasImage);
        writeBytes(out, imageData);
    }

    public static AudioMessage read(DataInputStream in, short id) throws IOException {
        AudioMessage m = new AudioMessage(id);
        m.groupId = in.readShort();
        m.kind = in.readInt();
        m.name = in.readUTF();
        m.removable = in.readBoolean();
        m.deleteMode = in.readBoolean();
        m.removed = in.readBoolean();
        m.limit = in.readInt();
        m.unread = in.readInt();
        m.total = in.readInt();
        m.hasImage = in.readBoolean();
        m.imageData = readBytes(in);
        m.imageLength = (m.imageData == null) ? 0 : m.imageData.length;
        return m;
    }
}
