package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The signed-in account (settings record 120): the email (or phone number)
 * and password it signed in with, and what the server's login returned.
 */
public final class Page extends BaseRecord implements BinaryWritable {
    public String email = "";
    public String password = "";
    public int userId = 0;
    public String nickname = "";
    public String phone = "";
    public String sessionToken = "";

    public final void writeWithExtras(DataOutputStream out) throws IOException {
        out.writeByte(120);
        out.writeByte(0);
        writeTo(out);
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(email == null ? "" : email);
        out.writeUTF(password == null ? "" : password);
        out.writeInt(userId);
        out.writeUTF(nickname == null ? "" : nickname);
        out.writeUTF(phone == null ? "" : phone);
        out.writeUTF(sessionToken == null ? "" : sessionToken);
    }

    public static Page readRecord(DataInputStream in) throws IOException {
        in.readShort();
        return readFrom(in);
    }

    public static Page readFrom(DataInputStream in) throws IOException {
        Page p = new Page();
        p.email = in.readUTF();
        p.password = in.readUTF();
        p.userId = in.readInt();
        p.nickname = in.readUTF();
        p.phone = in.readUTF();
        p.sessionToken = in.readUTF();
        return p;
    }
}
