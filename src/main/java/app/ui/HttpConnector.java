package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** Makes the HTTP requests of the PelnoRex API and counts their bytes. */
public final class HttpConnector {

    /** POSTs body to url and returns the reply's bytes. */
    public final byte[] post(String url, byte[] body) throws IOException {
        return request(url, body);
    }

    /** GETs url and returns the reply's bytes. */
    public final byte[] get(String url) throws IOException {
        return request(url, null);
    }

    private byte[] request(String url, byte[] body) throws IOException {
        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            if (body != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                out = connection.openOutputStream();
                out.write(body);
                out.flush();
                NetworkMonitor.getInstance().addBytesOut(body.length);
            }
            int rc = connection.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + rc);
            }
            in = connection.openInputStream();
            byte[] buffer = new byte[2048];
            int n;
            while ((n = in.read(buffer)) > 0) {
                reply.write(buffer, 0, n);
            }
            NetworkMonitor.getInstance().addBytesIn(reply.size());
            return reply.toByteArray();
        } finally {
            StreamUtil.close(out);
            StreamUtil.close(in);
            StreamUtil.close(connection);
        }
    }
}
