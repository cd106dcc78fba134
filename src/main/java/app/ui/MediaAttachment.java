/*
 * A record holding a text and an optional byte payload, plus two flags, a priority, a sequence and
 * two kind bytes, with a binary form for data streams. writeWithExtras and readWithHeader carry a
 * fixed header before the content, while writeTo and readPayload carry only the text and payload.
 * In both pairs reading must follow writing field for field. setData keeps the stored payload
 * length in step with data.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class MediaAttachment extends BaseRecord implements BinaryWritable {
    public boolean flagged;
    public boolean hidden;
    public int priority;
    public int sequence;
    public byte[] data;
    /**
     * Written as the payload length by store and kept in step with data only by setData, so
     * payloads should be set through setData.
     */
    private int dataLength;
    public String text;
    public byte kind;
    public byte subKind;
    /** The most client messages kept, and whether the user works offline (no network errors shown). */
    public int limit = 30;
    public boolean offline = false;

    public MediaAttachment() {
        this.flagged = false;
        this.hidden = false;
        this.priority = 0;
        this.sequence = 0;
        this.data = null;
        this.dataLength = 0;
        this.text = "";
        // New records start with kind 6 and sub-kind 0; readWithHeader overwrites both from the
        // stream.
        this.kind = 6;
        this.subKind = 0;
    }

    public final void writeTo(DataOutputStream output) throws IOException {
        store(output);
    }

    public final void writeWithExtras(DataOutputStream output) throws IOException {
        // two-byte header, read back as a short by readWithHeader
        output.writeByte(121);
        output.writeByte(0);
        // Next come the flags, priority, sequence and both kind bytes, in the exact order
        // readWithHeader reads them.
        output.writeBoolean(this.flagged);
        output.writeBoolean(this.hidden);
        output.writeInt(this.priority);
        output.writeInt(this.sequence);
        output.writeByte(this.kind);
        output.writeByte(this.subKind);
        store(output);
    }

    private void store(DataOutputStream output) throws IOException {
        output.writeUTF(this.text);
        output.writeInt(this.dataLength);
        // A zero length writes no payload bytes, and readContent then leaves data null.
        if (this.dataLength > 0) {
            output.write(this.data, 0, this.data.length);
        }
    }

    public static MediaAttachment readWithHeader(DataInputStream input) throws IOException {
        // The two header bytes are read and discarded without checking their value.
        input.readShort();
        boolean flagged2 = input.readBoolean();
        boolean hidden2 = input.readBoolean();
        int priority2 = input.readInt();
        int sequence2 = input.readInt();
        byte kind2 = input.readByte();
        byte subKind2 = input.readByte();
        // The content follows the header, so it is decoded into a new record first and the header
        // fields are then copied onto it.
        MediaAttachment board = readContent(input);
        board.flagged = flagged2;
        board.hidden = hidden2;
        board.priority = priority2;
        board.sequence = sequence2;
        board.kind = kind2;
        board.subKind = subKind2;
        return board;
    }

    private static MediaAttachment readContent(DataInputStream input) throws IOException {
        MediaAttachment response = new MediaAttachment();
        response.text = input.readUTF();
        int dataLen = input.readInt();
        // A length of zero or less means no payload, and data stays null.
        if (dataLen > 0) {
            byte[] bytes = readBytes(input, dataLen);
            response.setData(bytes);
        }
        return response;
    }

    private static byte[] readBytes(DataInputStream input, int length) throws IOException {
        // Reads exactly length bytes in chunks of at most 2048; for example, 5000 bytes take at
        // least three reads of 2048, 2048 and 904. An early end of stream throws EOFException
        // instead of returning short data.
        byte[] chunk = new byte[Math.min(length, 2048)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    public static MediaAttachment readPayload(DataInputStream input) throws IOException {
        return readContent(input);
    }

    /**
     * Passing null clears the payload and sets the length to zero.
     */
    public final void setData(byte[] bytes) {
        this.data = bytes;
        if (bytes != null) {
            this.dataLength = bytes.length;
        } else {
            this.dataLength = 0;
        }
    }

    public final void setText(String value) {
        // Null becomes the empty string, which keeps store from handing null to writeUTF.
        if (value == null) {
            this.text = "";
        } else {
            this.text = value;
        }
    }
}
