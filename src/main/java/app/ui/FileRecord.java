package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serialized file entry. Both forms start with the common header and size. The full form follows
 * with the content bytes, the summary form with the path.
 */
public final class FileRecord extends BaseRecord {
    public long size = 0;
    public String name = "";
    public String label = "";
    public String path = "";
    public long dateModified;

    private byte type;
    private String parent = "";
    private long created = 0;
    private String permissions = "";
    private int flags;

    private DataInputStream input = null;

    private FileRecord() {
    }

    public FileRecord(byte type) {
        this.type = type;
    }

    /**
     * After size, up to size bytes are copied from input in 4096-byte chunks. If input ends early,
     * fewer bytes follow than size announces. With no input, only size is written.
     */
    public final void writeTo(DataOutputStream stream) throws IOException {
        writeCommon(stream);

        if (size > 0 && input != null) {
            stream.writeLong(size);
            byte[] buffer = new byte[4096];
            int count = 0;
            long left = size;
            // Math.min keeps each read within both the buffer and the bytes left, so the int cast
            // cannot overflow.
            while (left > 0 && (count = input.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                stream.write(buffer, 0, count);
                left -= count;
            }
        } else {
            stream.writeLong(size);
        }
    }

    /**
     * The layout must match readEntry: header, size, path.
     */
    public final void writeSummary(DataOutputStream stream)
            throws IOException {
        writeCommon(stream);
        stream.writeLong(size);
        stream.writeUTF(path);
    }

    private void writeCommon(DataOutputStream stream) throws IOException {
        stream.writeByte(this.type);
        stream.writeUTF(this.name);
        stream.writeUTF(this.parent);
        stream.writeLong(this.created);
        stream.writeLong(this.dateModified);
        stream.writeUTF(this.permissions);
        stream.writeInt(this.flags);
    }

    /**
     * The field order must match writeCommon exactly.
     */
    private static FileRecord readCommon(DataInputStream stream)
            throws IOException {
        FileRecord entry = new FileRecord();

        entry.type = stream.readByte();
        entry.name = stream.readUTF();
        entry.parent = stream.readUTF();
        entry.created = stream.readLong();
        entry.dateModified = stream.readLong();
        entry.permissions = stream.readUTF();
        entry.flags = stream.readInt();

        return entry;
    }

    public static FileRecord readEntry(DataInputStream stream) throws IOException {
        FileRecord entry = readCommon(stream);

        entry.size = stream.readLong();
        entry.path = stream.readUTF();

        return entry;

    }

    /**
     * The content is not read here. When defaultFlags is not 0x01 and size is positive, the stream
     * is kept so writeTo can copy the content later. Those bytes stay unread in the stream until
     * then.
     */
    public static FileRecord readEntryWithData(DataInputStream input)
            throws IOException {
        FileRecord entry = readCommon(input);

        entry.size = input.readLong();

        if (MobileMessage.defaultFlags != 0x01 && entry.size > 0)
            entry.input = input;

        return entry;

    }

}
