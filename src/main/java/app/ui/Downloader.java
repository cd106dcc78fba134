package app.ui;

/** Fetches a message's download from the server into the message; kind 2 is a message download. */
public final class Downloader implements Runnable {
    public final String url;
    public final byte kind;
    public byte[] data = null;

    public Downloader(String url, byte kind) {
        this.url = url;
        this.kind = kind;
    }

    public final void run() {
        try {
            data = new HttpConnector().get(url);
            AppController.getInstance().downloaded(url, data);
        } catch (Exception e) {
            data = null;
            AppController.getInstance().showWarning(AppController.getInstance().getString(21));
        }
    }
}
