/*
 * A message of type 16 carrying an array of PresenceInfo entries. store writes a one-byte count
 * followed by each entry's own encoding, and decode reads the count and then that many entries
 * with PresenceInfo.read.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PartList extends MobileMessage {
    public PresenceInfo[] parts = null;

    private PartList(short messageId) {
        super((byte) 16, messageId);
    }

    public final void writeHeader(DataOutputStream output) throws IOException {
        super.writeHeader(output);
        store(output);
    }

    private void store(DataOutputStream output) throws IOException {
        // A null array is written as count 0, and decode leaves parts null for count 0, so an
        // empty array also comes back as null.
        if (this.parts != null) {
            output.writeByte(this.parts.length);
            for (byte i = 0; i < this.parts.length; i++) {
                this.parts[i].writeTo(output);
            }
            return;
        }
        output.writeByte(0);
    }

    public static PartList read(DataInputStream input, short messageId) throws IOException {
        return decode(input, messageId);
    }

    private static PartList decode(DataInputStream input, short messageId) throws IOException {
        PartList request = new PartList(messageId);
        byte count = input.readByte();
        if (count != 0) {
            PresenceInfo[] boards = new PresenceInfo[count];
            for (byte i = 0; i < count; i++) {
                boards[i] = PresenceInfo.read(input);
            }
            request.parts = boards;
        }
        return request;
    }

    /**
     * Returns "null" when parts is null; otherwise each part's text ends with its own newline, so
     * two parts "a" and "b" give "a\nb\n".
     */
    public final String toString() {
        String result = "";
        if (this.parts == null) {
            return "null";
        }
        for (int i = 0; i < this.parts.length; i++) {
            result = new StringBuffer().append(result).append(this.parts[i].toString()).append("\n").toString();
        }
        return result;
    }
}
