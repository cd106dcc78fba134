// A stand-in for the PelnoRex server, which cannot be had: a small in-memory server that speaks the
// client's binary protocol (POST /api/<name>) and serves the few plain pages and files the MIDlet GETs.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds 127.0.0.1 only. Every API reply is HTTP 200 with a body whose first byte is 0 and the payload,
 * or the error code alone. State lives in memory and is lost on stop().
 */
public final class PelnoRexServer {
    private static final String API = "/api/";
    private static final String FILES = "/files/";
    private static final String PUBLISH = "/admin/publish";
    private static final String FORGOT_PASSWORD = "/mobile/ForgotPassword.do";

    private final ServerState state = new ServerState();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService workers;

    private static final class StoredFile {
        final byte[] data;
        final String contentType;

        StoredFile(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private PelnoRexServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        workers = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "pelnorex-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(workers);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port; port 0 picks a free one (see port()). */
    public static PelnoRexServer start(int port) {
        try {
            PelnoRexServer server = new PelnoRexServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** The error reports clients sent with the command call, oldest first. */
    public List<String> reports() {
        return state.reports();
    }

    /** The answers clients sent to queued requests, oldest first. */
    public List<String> answers() {
        return state.answers();
    }

    /** Serves data at GET /files/name with the given content type. */
    /** Posts a rich (HTML) message of the operator to every account; also POST /admin/publish with the HTML. */
    public void publish(String html) {
        state.publish(html);
    }

    public void putFile(String name, byte[] data, String contentType) {
        files.put(name, new StoredFile(data.clone(), contentType));
    }

    public static void main(String[] args) throws InterruptedException {
        PelnoRexServer server = start(Integer.getInteger("pelnorex.port", 8642));
        System.out.println("PelnoRex server stand-in on 127.0.0.1:" + server.port());
        Thread.currentThread().join(); // the HTTP dispatcher keeps serving until the process ends
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith(API)) {
                if (!method.equals("POST")) {
                    reply(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, "application/octet-stream", api(path.substring(API.length()), readAll(exchange.getRequestBody())));
                }
            } else if (method.equals("POST") && path.equals(PUBLISH)) {
                publish(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                reply(exchange, 200, "text/plain", "published".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.equals(FORGOT_PASSWORD)) {
                reply(exchange, 200, "text/html; charset=utf-8", forgotPasswordPage());
            } else if (method.equals("GET") && path.startsWith(FILES) && files.containsKey(path.substring(FILES.length()))) {
                StoredFile file = files.get(path.substring(FILES.length()));
                reply(exchange, 200, file.contentType, file.data);
            } else {
                reply(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The reply body of an API call: status 0 and the payload, or the error code alone. */
    private byte[] api(String name, byte[] request) {
        try {
            byte[] payload = state.call(name, new DataInputStream(new ByteArrayInputStream(request)));
            byte[] reply = new byte[payload.length + 1];
            System.arraycopy(payload, 0, reply, 1, payload.length);
            return reply;
        } catch (ApiError e) {
            return new byte[] {e.code};
        } catch (IOException | RuntimeException e) { // a short or malformed body
            return new byte[] {ApiError.BAD_REQUEST};
        }
    }

    private static byte[] forgotPasswordPage() {
        String html = "<html><head><title>PelnoRex: forgot password</title></head><body>"
                + "<h1>Forgot your password?</h1>"
                + "<p>This is the PelnoRex server stand-in. It cannot send a new password: its accounts live in "
                + "memory only. To reset a password, restart the stand-in and register the phone number again "
                + "from Mobispine with the new password.</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
