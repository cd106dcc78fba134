package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The sequence item (type 100): a group of the main list or the item that
 * its sequence entries belong to.
 */
public final class FileMessage extends MobileMessage {
    public short groupId = 0;
    public String name = "";
    public boolean isGroup = false;
    public boolean removed = false;
    public boolean hasData = false;
    public byte[] imageData = null;
    public int imageLength = 0;

    public FileMessage(short id) {
        super((byte) 100, id);
    }

    public final void setData(byte[] data) {
        imageData = data;
        imageLength = (data == null) ? 0 : data.length;
        if (data != null) {
            hasData = true;
        }
    }

    final void writeBody(DataOutputStream out) throws IOException {
        out.writeShort(groupId);
        out.writeUTF(name == null ? "" : name);
        out.writeBoolean(isGroup);
        out.writeBoolean(removed);
        out.writeBoolean(hasData);
        writeBytes(out, imageData);
    }

    public static FileMessage read(DataInputStream in, short id) throws IOException {
        FileMessage m = new FileMessage(id);
        m.groupId = in.readShort();
        m.name = in.readUTF();
        m.isGroup = in.readBoolean();
        m.removed = in.readBoolean();
        m.hasData = in.readBoolean();
        m.imageData = readBytes(in);
        m.imageLength = (m.imageData == null) ? 0 : m.imageData.length;
        return m;
    }
}
