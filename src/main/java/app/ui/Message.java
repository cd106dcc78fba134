package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The type-2 message: a text with an optional image (primary data), voice or
 * other data (secondary data), download link and file, sent to contacts
 * (nodeIds) or to a phone number (address).
 */
public final class Message extends MobileMessage implements Entry {
    public String text = "";
    public String timestamp = "";
    public String title = "";
    public String nodeName = "";
    public String address = "";
    public String downloadUrl = null;
    public int downloadSize = 0;
    public int imageSize = 0;
    public int size = 0;
    public int flags = 0;
    public int boardId = 0;
    public int[] nodeIds = null;
    public Integer targetId = null;
    public byte kind = 0;
    public short type = 2;
    /** 0 for a message this user sent, 1 for a received one. */
    public byte direction = 0;
    public boolean pendingDownload = false;
    public FileRecord attachment = null;

    public boolean hasPrimary = false;
    public byte[] primaryData = null;
    public int primaryLength = 0;
    public boolean hasSecondary = false;
    public byte[] secondaryData = null;
    public int secondaryLength = 0;

    public Message(short id) {
        super((byte) 2, id);
    }

    public final void setPrimaryData(byte[] data) {
        primaryData = data;
        primaryLength = (data == null) ? 0 : data.length;
        if (data != null) {
            hasPrimary = true;
            imageSize = data.length;
        }
    }

    public final void setSecondaryData(byte[] data) {
        secondaryData = data;
        secondaryLength = (data == null) ? 0 : data.length;
        if (data != null) {
            hasSecondary = true;
        }
    }

    public final void setRecipient(String number) {
        address = (number == null) ? "" : number;
    }

    public final void setType(short type) {
        this.type = type;
    }

    public final byte getDirection() {
        return direction;
    }

    public final boolean hasImage() {
        return hasPrimary;
    }

    public final boolean hasDownload() {
        return downloadUrl != null;
    }

    public final boolean isDeleted() {
        return false;
    }

    public final boolean isOutgoing() {
        return direction == 0;
    }

    public final String getTimestamp() {
        return nodeName;
    }

    public final String getBody() {
        return text;
    }

    public final void setBody(String body) {
        nodeName = body;
    }

    public final int getStatus() {
        return direction;
    }

    final void writeBody(DataOutputStream out) throws IOException {
        out.writeUTF(text == null ? "" : text);
        out.writeUTF(timestamp == null ? "" : timestamp);
        out.writeUTF(title == null ? "" : title);
        out.writeUTF(nodeName == null ? "" : nodeName);
        out.writeUTF(address == null ? "" : address);
        out.writeBoolean(downloadUrl != null);
        if (downloadUrl != null) {
            out.writeUTF(downloadUrl);
        }
        out.writeInt(downloadSize);
        out.writeInt(imageSize);
        out.writeInt(size);
        out.writeInt(flags);
        out.writeInt(boardId);
        out.writeShort(nodeIds == null ? 0 : nodeIds.length);
        for (int i = 0; nodeIds != null && i < nodeIds.length; i++) {
            out.writeInt(nodeIds[i]);
        }
        out.writeByte(kind);
        out.writeShort(type);
        out.writeByte(direction);
        out.writeBoolean(pendingDownload);
        out.writeBoolean(hasPrimary);
        writeBytes(out, primaryData);
        out.writeBoolean(hasSecondary);
        writeBytes(out, secondaryData);
        out.writeBoolean(attachment != null);
        if (attachment != null) {
            attachment.writeSummary(out);
        }
    }

    public static Message read(DataInputStream in, short id) throws IOException {
        Message m = new Message(id);
        m.text = in.readUTF();
        m.timestamp = in.readUTF();
        m.title = in.readUTF();
        m.nodeName = in.readUTF();
        m.address = in.readUTF();
        if (in.readBoolean()) {
            m.downloadUrl = in.readUTF();
        }
        m.downloadSize = in.readInt();
        m.imageSize = in.readInt();
        m.size = in.readInt();
        m.flags = in.readInt();
        m.boardId = in.readInt();
        int count = in.readShort();
        if (count > 0) {
            m.nodeIds = new int[count];
            for (int i = 0; i < count; i++) {
                m.nodeIds[i] = in.readInt();
            }
        }
        m.kind = in.readByte();
        m.type = in.readShort();
        m.direction = in.readByte();
        m.pendingDownload = in.readBoolean();
        m.hasPrimary = in.readBoolean();
        m.primaryData = readBytes(in);
        m.primaryLength = (m.primaryData == null) ? 0 : m.primaryData.length;
        m.hasSecondary = in.readBoolean();
        m.secondaryData = readBytes(in);
        m.secondaryLength = (m.secondaryData == null) ? 0 : m.secondaryData.length;
        if (in.readBoolean()) {
            m.attachment = FileRecord.readEntry(in);
        }
        return m;
    }
}
