/*
 * Writes and reads a chat message as three fields (body, destination id, date string) placed after
 * whatever MobileMessage writes for its own header. Both write methods call the superclass writer
 * first and then writeBase; readMessage reads the same three fields in the same order, so the
 * write and read sequences must stay in step. Of the Entry methods, only getBody reflects stored
 * state; the others return fixed values.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message in the system.
 */
public final class ChatMessage extends MobileMessage implements BinaryWritable, Entry {
	public String body;
    public String date;
    /**
     * Written and read between body and date; within this class only readMessage assigns it.
     */
    private int destinatorId;

    public ChatMessage(short type) {
        // Both strings start empty because writeBase hands date straight to writeUTF, which throws
        // NullPointerException on null.
        super((byte) 32, type);
        body = "";
        date = "";
    }

    public final void writeHeader(DataOutputStream out) throws IOException {
        super.writeHeader(out);
        writeBase(out);
    }

    public final void writeWithExtras(DataOutputStream out) throws IOException {
        super.writeWithExtras(out);
        writeBase(out);
    }

    /**
     * Appends body (a null body goes out as an empty string), then destinatorId as a 4-byte int,
     * then date. Each writeUTF string is limited to 65535 encoded bytes, or UTFDataFormatException
     * is thrown.
     */
    private void writeBase(DataOutputStream out) throws IOException {
        if (body != null) {
            out.writeUTF(body);
        } else {
            out.writeUTF("");
        }
        out.writeInt(destinatorId);
        out.writeUTF(date);
    }

    public static ChatMessage readFrom(DataInputStream in, short flags) throws IOException {
    	return readMessage(in, flags);
    }

    public static ChatMessage readFromStream(DataInputStream in, short flags) throws IOException {
        return readMessage(in, flags);
    }
    
    /**
     * Reads only this class's fields, so the stream must already be past the superclass part;
     * flags becomes the constructor's type argument. A body written as null comes back as an empty
     * string.
     */
    private static ChatMessage readMessage(DataInputStream in, short flags) throws IOException {
        ChatMessage buffer = new ChatMessage(flags);
        buffer.body = in.readUTF();
        buffer.destinatorId = in.readInt();
        buffer.date = in.readUTF();
        return buffer;
    }

	/* (non-Javadoc)
	 * @see app.ui.Entry#getBody()
	 */
	public final String getBody() {
		return body;
	}

	/* (non-Javadoc)
	 * @see app.ui.Entry#setBody(java.lang.String)
	 */
	public final void setBody(String body) {
	}

	/* (non-Javadoc)
	 * @see app.ui.Entry#isDeleted()
	 */
	public final boolean isDeleted() {
		return false;
	}

	/* (non-Javadoc)
	 * @see app.ui.Entry#isOutgoing()
	 */
	public final boolean isOutgoing() {
		return false;
	}

	/* (non-Javadoc)
	 * @see app.ui.Entry#getTimestamp()
	 */
	public final String getTimestamp() {
		return null;
	}

	/* (non-Javadoc)
	 * @see app.ui.Entry#getStatus()
	 */
	public final int getStatus() {
		return 0;
	}

	/**
	 * Adds body, destinatorId and date to the superclass text, printing the word null for a
	 * missing body or date.
	 */
	public final String toString() {
		StringBuffer result;
		(result = new StringBuffer(super.toString())).append("\nChatMessage:\nmessageBody=");
		if (body == null) {
			result.append("null");
		} else {
			result.append(body);
		}
		result.append(" messageDestinatorId=").append(destinatorId);
		result.append(" messageDate=");
		if (date == null) {
			result.append("null");
		} else {
			result.append(date);
		}
		return result.toString();
	}
}
