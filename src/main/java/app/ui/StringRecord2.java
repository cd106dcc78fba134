/*
 * Holds one string, which writeTo emits with writeUTF; writeWithExtras puts two fixed bytes before
 * it, and read skips one two-byte short before readUTF, so read matches the writeWithExtras layout
 * rather than the bare writeTo one.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StringRecord2 extends BaseRecord implements BinaryWritable {


    public String text = "";

    public final void writeTo(DataOutputStream s) throws IOException {
        writeText(s);
    }

    private void writeText(DataOutputStream s) throws IOException {
        s.writeUTF(text);
    }

    public static StringRecord2 read(DataInputStream s) throws IOException {
        s.readShort();
        return readText(s);
    }

    private static StringRecord2 readText(DataInputStream s) throws IOException {
        StringRecord2 ent = new StringRecord2();
        ent.text = s.readUTF();
        return ent;
    }

    public final void writeWithExtras(DataOutputStream s) throws IOException {
        s.writeByte(123);
        s.writeByte(0);
        writeText(s);
    }
}
