/*
 * A message of type 64 carrying a body, sender and destination ids, a date, a contact nick and a
 * tag, serialized after whatever the base message writes. writeHeader and writeWithExtras both
 * append the same six fields through store. read and readWithHeader both rebuild a message from
 * exactly those fields, in the same order, through decode. Some accessors touch a field other than
 * the one their name suggests.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MultimediaMessage extends MobileMessage implements BinaryWritable, Entry {
    public String messageBody;
    public String messageDate;
    private String contactNick;
    private String messageTag;
    public int senderId;
    private int destinationId;

    /**
     * Private, so instances come only from decode, with every string field starting empty.
     */
    private MultimediaMessage(short msgId) {
        super((byte) 64, msgId);
        this.messageBody = "";
        this.messageDate = "";
        this.contactNick = "";
        this.messageTag = "";
    }

    public final String getBody() {
        return this.messageBody;
    }

    /**
     * Returns the contactNick field, the same value setBody writes and store serializes fifth.
     */
    public final String getTimestamp() {
        return this.contactNick;
    }

    public final void setBody(String body) {
        this.contactNick = body;
    }

    /**
     * Returns the sender id.
     */
    public final int getStatus() {
        return this.senderId;
    }

    public final void writeHeader(DataOutputStream output) throws IOException {
        super.writeHeader(output);
        store(output);
    }

    public final void writeWithExtras(DataOutputStream output) throws IOException {
        super.writeWithExtras(output);
        store(output);
    }

    /**
     * The order here is the wire format: body, sender id, destination id, date, nick, tag. decode
     * reads the fields in this order, so any change must be made in both methods.
     */
    private void store(DataOutputStream output) throws IOException {
        output.writeUTF(this.messageBody);
        output.writeInt(this.senderId);
        output.writeInt(this.destinationId);
        output.writeUTF(this.messageDate);
        output.writeUTF(this.contactNick);
        output.writeUTF(this.messageTag);
    }

    public static MultimediaMessage read(DataInputStream input, short msgId) throws IOException {
        return decode(input, msgId);
    }

    public static MultimediaMessage readWithHeader(DataInputStream input, short msgId) throws IOException {
        return decode(input, msgId);
    }

    /**
     * Reads only the six fields of this class; nothing written by the base class is consumed here.
     */
    private static MultimediaMessage decode(DataInputStream input, short msgId) throws IOException {
        MultimediaMessage response = new MultimediaMessage(msgId);
        response.messageBody = input.readUTF();
        response.senderId = input.readInt();
        response.destinationId = input.readInt();
        response.messageDate = input.readUTF();
        response.contactNick = input.readUTF();
        response.messageTag = input.readUTF();
        return response;
    }

    /**
     * Null strings print as "null", and the tag is left out of the output.
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());
        buffer.append("\nMultimediaMessage:\n");
        buffer.append("messageBody=");
        if (this.messageBody == null) {
            buffer.append("null");
        } else {
            buffer.append(this.messageBody);
        }
        buffer.append(" messageSenderId=").append(this.senderId);
        buffer.append(" messageDestinatorId=").append(this.destinationId);
        buffer.append(" messageDate=");
        if (this.messageDate == null) {
            buffer.append("null");
        } else {
            buffer.append(this.messageDate);
        }
        buffer.append(" messageContactNick=");
        if (this.contactNick == null) {
            buffer.append("null");
        } else {
            buffer.append(this.contactNick);
        }
        return buffer.toString();
    }

    /**
     * Always false for this type.
     */
    public final boolean isOutgoing() {
        return false;
    }

    public final boolean isDeleted() {
        return false;
    }
}
