package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * The stored entity base: every entity starts with its type byte, its id,
 * the key of its sequence entry and its read state.
 */
public abstract class MobileMessage implements BinaryWritable {

    /** When 0x01, file data that follows a file entry is not streamed. */
    public static byte defaultFlags = 0;

    public byte messageType;
    public short id;
    public short index;
    public byte messageState;
    public int primaryKey;

    public MobileMessage(byte messageType, short id) {
        this.messageType = messageType;
        this.id = id;
    }

    /** Writes the wire form of the base fields, then writeBody's. */
    public void writeHeader(DataOutputStream out) throws IOException {
        writeBase(out);
        writeBody(out);
    }

    /** Writes the stored form of the base fields, then writeBody's. */
    public void writeWithExtras(DataOutputStream out) throws IOException {
        writeBase(out);
        writeBody(out);
    }

    /** The fields of an entity whose stored and wire forms are the same; none by default. */
    void writeBody(DataOutputStream out) throws IOException {
    }

    private void writeBase(DataOutputStream out) throws IOException {
        out.writeByte(messageType);
        out.writeShort(id);
        out.writeShort(index);
        out.writeByte(messageState);
    }

    /** Reads a stored entity back to its own class. */
    public static MobileMessage readWithExtras(DataInputStream in) throws IOException {
        return read(in, true);
    }

    /** Reads an entity in its wire form. */
    public static MobileMessage read(DataInputStream in) throws IOException {
        return read(in, false);
    }

    private static MobileMessage read(DataInputStream in, boolean stored) throws IOException {
        byte type = in.readByte();
        short id = in.readShort();
        short index = in.readShort();
        byte state = in.readByte();
        MobileMessage m;
        switch (type) {
            case 1: m = TextMessage.read(in, id); break;
            case 2: m = Message.read(in, id); break;
            case 4: m = MediaMessage.read(in, id); break;
            case 8: m = SettingsMessage.read(in, id); break;
            case 9: m = stored ? StringRecord.readRecord(in, id) : StringRecord.readFrom(in, id); break;
            case 16: m = PartList.read(in, id); break;
            case 32: m = stored ? ChatMessage.readFromStream(in, id) : ChatMessage.readFrom(in, id); break;
            case 64: m = stored ? MultimediaMessage.readWithHeader(in, id) : MultimediaMessage.read(in, id); break;
            case 100: m = FileMessage.read(in, id); break;
            case 101: m = AudioMessage.read(in, id); break;
            case 103: m = VariantRecord.read(in, id); break;
            case 104: m = PreferenceRecord.read(in, id); break;
            default: throw new IOException("Unknown entity type " + type);
        }
        m.id = id;
        m.index = index;
        m.messageState = state;
        return m;
    }

    public final int getPrimaryKey() {
        return primaryKey;
    }

    public final void setPrimaryKey(int key) {
        this.primaryKey = key;
    }

    public String toString() {
        return "MobileMessage: type=" + messageType + " id=" + id + " index=" + index
                + " state=" + messageState + " key=" + primaryKey;
    }

    static void writeBytes(DataOutputStream out, byte[] data) throws IOException {
        if (data == null) {
            out.writeInt(0);
        } else {
            out.writeInt(data.length);
            out.write(data);
        }
    }

    static byte[] readBytes(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n == 0) {
            return null;
        } else if (n > in.available()) {
            throw new EOFException();
        }
        byte[] data = new byte[n];
        in.readFully(data);
        return data;
    }
}
