/*
 * Fetches an image from a resource path or an HTTP URL, installs it into an ImageField and then
 * asks the browser canvas to lay out again. It runs as a Runnable on its own thread. run swallows
 * every exception, so on any failure the field keeps whatever image it already had.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ImageLoader implements Runnable {
    public String url;
    public BrowserCanvas listener;
    public ImageField target;

    public ImageLoader() {
        new StringBuffer();
        this.url = "";
        this.listener = null;
        this.target = null;
    }

    public ImageLoader(String url, BrowserCanvas listener, ImageField target) {
        new StringBuffer();
        this.url = "";
        this.listener = null;
        this.target = null;
        this.url = url;
        this.listener = listener;
        this.target = target;
    }

    public final void run() {
        try {
            load(this.url);
        } catch (Exception e) {
        }
    }

    private void load(String locator) throws IOException {
        // Without a listener nothing is loaded. The field's image is replaced before relayout so
        // that the new size is used.
        if (this.listener != null) {
            this.target.image = loadImage(locator);
            this.listener.relayout();
        }
    }

    // Loads a PNG or JPEG image from a resource path or over HTTP
    private static Image loadImage(String source) throws IOException {
        // Paths that begin with a slash are read from the application's resources.
        if (source.startsWith("/")) {
            return Image.createImage(source);
        }
        if (source.startsWith("http:")) {
            HttpConnection connection = null;
            DataInputStream inputStream = null;
            ByteArrayOutputStream buffer = null;
            try {
                connection = (HttpConnection) Connector.open(source, 1, true);
                int rc = connection.getResponseCode();
                // The response is used only with status 200, a content type of exactly image/png
                // or image/jpeg, and a positive length, so an unknown length of -1 is rejected as
                // well; every other case throws a bare IOException.
                if (rc == 200) {
                    int contentLength = (int) connection.getLength();
                    String contentType = connection.getType();
                    if (contentType.equals("image/png") || contentType.equals("image/jpeg")) {
                        if (contentLength > 0) {
                            inputStream = connection.openDataInputStream();
                            byte[] bufer = new byte[2048];
                            buffer = new ByteArrayOutputStream();
                            // Reads in chunks of up to 2048 bytes until read reports no more data,
                            // without relying on the declared length; for example, 5000 bytes may
                            // arrive as 2048, 2048 and 904.
                            while (true) {
                                int len = inputStream.read(bufer);
                                if (len <= 0) {
                                    break;
                                }
                                buffer.write(bufer, 0, len);
                            }
                            byte[] output = buffer.toByteArray();
                            return Image.createImage(output, 0, output.length);
                        }
                        throw new IOException();
                    }
                    throw new IOException();
                }
                throw new IOException();
            } finally {
                // The stream, connection and buffer are closed through StreamUtil whether decoding
                // succeeded or threw.
                StreamUtil.close(inputStream);
                StreamUtil.close(connection);
                StreamUtil.close(buffer);
            }
        } else {
            // Any other scheme is refused.
            throw new IOException();
        }
    }
}
