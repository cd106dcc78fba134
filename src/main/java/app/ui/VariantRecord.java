/*
 * Message record of type 103 carrying a tagged value: the tag byte selects the encoding, 1 for a
 * Node written by its own writeTo and 2 for a four-byte int, while any other tag writes no
 * payload. readFrom mirrors writeBase, so the tag read back decides which value type is rebuilt
 * and leaves value null for other tags.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class VariantRecord extends MobileMessage {

    public byte type = 0;
    public Object value = null;


    private VariantRecord(short tid) {
        super((byte) 103, tid);
    }

    /**
     * The tag and value follow whatever header the parent class writes, so readers must consume
     * that header first.
     */
    public final void writeHeader(DataOutputStream s) throws IOException {
        super.writeHeader(s);
        writeBase(s);
    }

    private void writeBase(DataOutputStream s) throws IOException {
        s.writeByte(type);
        switch (type) {
            case 1:
                ((Node) value).writeTo(s);
                break;
            case 2:
                s.writeInt(((Integer) value).intValue());
                break;
        }
    }

    public static VariantRecord read(DataInputStream s, short tid) throws IOException {
        return readFrom(s, tid);
    }

    private static VariantRecord readFrom(DataInputStream s, short tid) throws IOException {
        VariantRecord r = null;
        r = new VariantRecord(tid);
        r.type = s.readByte();
        switch (r.type) {
            case 1:
                r.value = Node.readFrom(s);
                break;
            case 2:
                r.value = new Integer(s.readInt());
                break;
        }
        return r;
    }
}
