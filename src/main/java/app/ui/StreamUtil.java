package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * The PelnoRex protocol: each call POSTs its request to host/api/name and
 * reads a reply whose first byte is 0 for success or the error code.
 * Entities travel in their wire form (writeHeader / MobileMessage.read).
 */
public final class StreamUtil {
    private final String host;
    private final HttpConnector bridge;
    private String sessionToken = "";

    public StreamUtil(String host, HttpConnector bridge) {
        this.host = host;
        this.bridge = bridge;
    }

    public final String getSessionToken() {
        return sessionToken;
    }

    /** Signs in; the returned account page becomes Settings' page. */
    public final Page login(String user, String password) throws StorageException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        try {
            out.writeUTF(user == null ? "" : user);
            out.writeUTF(password == null ? "" : password);
            Page page = Page.readFrom(call("login", body, false));
            sessionToken = page.sessionToken;
            Settings.getInstance().page = page;
            return page;
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public final void send(RegistrationRequest request) throws StorageException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            request.writeTo(new DataOutputStream(body));
            call("register", body, false);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public final void send(Message message) throws StorageException {
        send((MobileMessage) message);
    }

    /** Sends an entity; the server's id for it is set on it. */
    public final void send(MobileMessage message) throws StorageException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            message.writeHeader(new DataOutputStream(body));
            message.id = call("send", body, true).readShort();
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public final void send(QueuedItem item) throws StorageException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            item.writeTo(new DataOutputStream(body));
            call("answer", body, true);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public final void command(byte command) throws StorageException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(command);
        call("command", body, true);
    }

    /** Fetches what the server holds for this account: new messages, contacts, presence. */
    public final MobileMessage[] fetch(boolean full) throws StorageException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(full ? 1 : 0);
        try {
            DataInputStream in = call("fetch", body, true);
            Vector list = new Vector();
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                list.addElement(MobileMessage.read(in));
            }
            MobileMessage[] result = new MobileMessage[list.size()];
            list.copyInto(result);
            return result;
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public final void drop(int id) throws StorageException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            new DataOutputStream(body).writeInt(id);
            call("drop", body, true);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public final boolean verify(String reference, MediaAttachment credentials) throws StorageException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        try {
            out.writeUTF(reference == null ? "" : reference);
            credentials.writeTo(out);
            return call("verify", body, false).readBoolean();
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    /** Sends the request, with the session token first when signed, and returns the reply after its status. */
    private DataInputStream call(String name, ByteArrayOutputStream body, boolean signed) throws StorageException {
        try {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(request);
            if (signed) {
                out.writeUTF(sessionToken);
            }
            out.write(body.toByteArray());
            out.flush();
            byte[] reply = bridge.post(host + "/api/" + name, request.toByteArray());
            if (reply.length == 0) {
                throw new StorageException((byte) 0);
            }
            if (reply[0] != 0) {
                throw new StorageException(reply[0]);
            }
            return new DataInputStream(new ByteArrayInputStream(reply, 1, reply.length - 1));
        } catch (IOException e) {
            throw new StorageException((byte) 21);
        }
    }

    public static void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
    }

    public static void close(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    public static void close(Reader in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
    }

    public static void close(Writer out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
        }
    }

    public static void close(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
    }

    public static void closeQuietly(InputStream in) {
        close(in);
    }

    public static void closeQuietly(OutputStream out) {
        close(out);
    }
}
