package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The media request (type 4): a caption with a photo or a voice recording,
 * about a contact (its attachment node).
 */
public final class MediaMessage extends RequestMessage {
    public String caption = "";
    public byte[] imageData = null;
    public byte[] audioData = null;

    public MediaMessage(short id) {
        super((byte) 4, id);
    }

    public final void setImageData(byte[] data) {
        imageData = data;
    }

    public final void setAudioData(byte[] data) {
        audioData = data;
    }

    public final String getBody() {
        return caption;
    }

    final void writeBody(DataOutputStream out) throws IOException {
        out.writeUTF(caption == null ? "" : caption);
        writeBytes(out, imageData);
        writeBytes(out, audioData);
        writeNode(out, attachment);
    }

    public static MediaMessage read(DataInputStream in, short id) throws IOException {
        MediaMessage m = new MediaMessage(id);
        m.caption = in.readUTF();
        m.imageData = readBytes(in);
        m.audioData = readBytes(in);
        m.attachment = readNode(in);
        return m;
    }
}
