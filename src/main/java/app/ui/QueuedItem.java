package app.ui;

import java.io.DataOutputStream;
import java.io.IOException;

/** The answer to a queued request (types 1, 4, 8): accept, edit or decline. */
public final class QueuedItem {
    public MobileMessage request;
    public byte answer;

    public QueuedItem(MobileMessage request, byte answer) {
        this.request = request;
        this.answer = answer;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(request.messageType);
        out.writeShort(request.id);
        out.writeByte(answer);
    }
}
