/*
 * A process-wide singleton that holds platform flags and the current platform info. Creating it
 * probes whether the FileConnection class is present.
 */
package app.ui;

public final class Settings {
    public MediaAttachment platformInfo;
    public Page page;

    public boolean hasFileApi = false;
    public boolean hasFileConnection = false;
    public boolean ready = false;

    private Settings() {
        try {
            // Any Throwable from the lookup leaves the flag false, as on devices without the
            // optional API.
            Class.forName("javax.microedition.io.file.FileConnection");
            hasFileConnection = true;
        } catch (Throwable e) {
        }
    }

    /**
     * Returns a new formatter on each call, with codes 6 and 0 when no platform info is set.
     */
    public final NameFormatter getProfile() {
        return (platformInfo == null) ? new NameFormatter((byte) 6, (byte) 0)
                : new NameFormatter(platformInfo.kind, platformInfo.subKind);
    }

    private static Settings instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Settings getInstance() {
        if (instance == null)
            instance = new Settings();
        return instance;
    }
}
