/*
 * Record holding a key and a value string. Both the header form and the extras form write the
 * parent's output followed by the two strings. Reading back takes only those two UTF strings.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StringRecord extends MobileMessage implements BinaryWritable, Entry {
    /**
     * The empty defaults keep writeUTF from being given null before the fields are read.
     */
    private String key = "";
    private String value = "";

    public StringRecord() {
        super((byte) 9, (short) 3);
    }

    public final void writeHeader(DataOutputStream out) throws IOException {
        super.writeHeader(out);
        writeBase(out);
    }

    public final void writeWithExtras(DataOutputStream out) throws IOException {
        super.writeWithExtras(out);
        writeBase(out);
    }

    private void writeBase(DataOutputStream out) throws IOException {
        out.writeUTF(key);
        out.writeUTF(value);
    }

    /**
     * kind is ignored: both read methods read only the key and then the value, none of the
     * parent's fields.
     */
    public static StringRecord readFrom(DataInputStream in, short kind) throws IOException {
        return readFields(in);
    }

    public static StringRecord readRecord(DataInputStream in, short kind) throws IOException {
        return readFields(in);
    }

    private static StringRecord readFields(DataInputStream in) throws IOException {
        StringRecord record = new StringRecord();
        record.key = in.readUTF();
        record.value = in.readUTF();
        return record;
    }

    public final boolean isOutgoing() { return false; }

    public final boolean isDeleted() { return false; }

    /**
     * The key stands in as the body; setBody changes nothing.
     */
    public final String getBody() { return key; }

    public final String getTimestamp() { return null; }

    public final void setBody(String s) {}

    public final int getStatus() { return 0; }
}
