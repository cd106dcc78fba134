package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The presence of one contact: 0 offline, 1 online, 2 busy. */
public final class PresenceInfo {
    public int contactId;
    public byte presence;

    public static PresenceInfo read(DataInputStream in) throws IOException {
        PresenceInfo p = new PresenceInfo();
        p.contactId = in.readInt();
        p.presence = in.readByte();
        return p;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(contactId);
        out.writeByte(presence);
    }

    public final String toString() {
        return contactId + ":" + presence;
    }
}
