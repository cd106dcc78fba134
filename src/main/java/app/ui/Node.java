package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The stored contact/board record (type 124). Its server id is the int at
 * offset 2 of the stored form; BaseRecord's id is its record id.
 */
public final class Node extends BaseRecord implements BinaryWritable {
    public int id = 0;
    public String name = "";
    public String displayName = "";
    public String firstName = "";
    public String lastName = "";
    public String email = "";
    public String phone = "";
    public String code = "";
    public String group = "";
    public String detail = "";
    public String note = "";
    public String label = "";
    public String value = "";
    public String title = "";
    public String subtitle = "";
    public String address = "";
    public byte level = 0;
    public byte state = 0;
    public byte[] photo = null;

    public final void setData(byte[] data) {
        photo = data;
    }

    public final void writeWithExtras(DataOutputStream out) throws IOException {
        out.writeByte(124);
        out.writeByte(0);
        writeTo(out);
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(id);
        String[] texts = texts();
        for (int i = 0; i < texts.length; i++) {
            out.writeUTF(texts[i] == null ? "" : texts[i]);
        }
        out.writeByte(level);
        out.writeByte(state);
        MobileMessage.writeBytes(out, photo);
    }

    private String[] texts() {
        return new String[] {name, displayName, firstName, lastName, email, phone, code, group,
                detail, note, label, value, title, subtitle, address};
    }

    public static Node read(DataInputStream in) throws IOException {
        in.readShort();
        return readFrom(in);
    }

    public static Node readFrom(DataInputStream in) throws IOException {
        Node n = new Node();
        n.id = in.readInt();
        n.name = in.readUTF();
        n.displayName = in.readUTF();
        n.firstName = in.readUTF();
        n.lastName = in.readUTF();
        n.email = in.readUTF();
        n.phone = in.readUTF();
        n.code = in.readUTF();
        n.group = in.readUTF();
        n.detail = in.readUTF();
        n.note = in.readUTF();
        n.label = in.readUTF();
        n.value = in.readUTF();
        n.title = in.readUTF();
        n.subtitle = in.readUTF();
        n.address = in.readUTF();
        n.level = in.readByte();
        n.state = in.readByte();
        n.photo = MobileMessage.readBytes(in);
        return n;
    }
}
