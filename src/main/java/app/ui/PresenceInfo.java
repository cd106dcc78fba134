package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The presence of one contact: 0 offline, 1 online, 2 busy. */
public final class PresenceInfo {
    public int id2;
    public byte presence;

    public static PresenceInfo read(DataInputStream in) throws IOException {
        PresenceInfo p = new PresenceInfo();
        p.id2 = in.readInt();
        p.presence = in.readByte();
        return p;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(id2);
        out.writeByte(presence);
    }

    public final String toString() {
        return id2 + ":" + presence;
    }
}
