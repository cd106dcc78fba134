/*
 * Stand-in for the phone's camera and microphone (JSR-135 capture players),
 * which MicroEmulator lacks. The camera's snapshot is the bytes of the file
 * named by the system property "camera.image"; the microphone's recording is
 * the bytes of the file named by "microphone.sound"; both files are read anew
 * each time. Player events are delivered to the listeners on the calling thread.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

final class CapturePlayer implements Player {
    private final boolean camera;
    private final String locator;
    private final Control control;
    private final Vector listeners = new Vector();
    private volatile int state = UNREALIZED;
    private long mediaTime;
    private long startedAt;
    private boolean displayInitialised;
    private OutputStream recordStream;
    private int sizeLimit = Integer.MAX_VALUE;
    private boolean recordRequested;
    private boolean recording;

    CapturePlayer(boolean camera, String locator) {
        this.camera = camera;
        this.locator = locator;
        this.control = camera ? (Control) new Camera() : new Microphone();
        try {
            org.microemu.MIDletBridge.addMediaPlayer(this);  // closed when the MIDlet ends
        } catch (Throwable outsideEmulator) {
        }
    }

    private void checkOpen() {
        if (state == CLOSED) throw new IllegalStateException("player is closed");
    }

    private void checkRealized() {
        checkOpen();
        if (state == UNREALIZED) throw new IllegalStateException("player is not realized");
    }

    private void fire(String event, Object data) {
        Object[] all = listeners.toArray();  // a copy: listeners may remove themselves
        for (int i = 0; i < all.length; i++) {
            ((PlayerListener) all[i]).playerUpdate(this, event, data);
        }
    }

    private Long time() {
        return Long.valueOf(getMediaTime());
    }

    /** Starts or stops the recording as the request and the player's state say. */
    private void updateRecording() {
        boolean on = recordRequested && state == STARTED;
        if (on != recording) {
            recording = on;
            fire(on ? "recordStarted" : "recordStopped", time());
        }
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            startedAt = System.currentTimeMillis();
            fire(PlayerListener.STARTED, time());
            updateRecording();
        }
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            updateRecording();
            fire(PlayerListener.STOPPED, time());
        }
    }

    public synchronized void deallocate() {
        checkOpen();
        try {
            stop();
        } catch (MediaException cannotHappen) {
        }
        if (state == PREFETCHED) state = REALIZED;
    }

    public synchronized void close() {
        if (state != CLOSED) {
            deallocate();
            state = CLOSED;
            recordStream = null;
            fire(PlayerListener.CLOSED, null);
            listeners.removeAllElements();
            try {
                org.microemu.MIDletBridge.removeMediaPlayer(this);
            } catch (Throwable outsideEmulator) {
            }
        }
    }

    public long setMediaTime(long now) throws MediaException {
        checkRealized();
        throw new MediaException("cannot seek in a capture");
    }

    public synchronized long getMediaTime() {
        return state == STARTED ? mediaTime + System.currentTimeMillis() - startedAt : mediaTime;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        checkOpen();
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        checkRealized();
        return camera ? "video/x-raw" : (locator.indexOf("encoding=amr") >= 0 ? "audio/amr" : "audio/x-wav");
    }

    public void setLoopCount(int count) {
        checkOpen();
        if (count == 0) throw new IllegalArgumentException("loop count 0");
    }

    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
        if (listener != null) listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        checkOpen();
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        checkRealized();
        return new Control[] {control};
    }

    public Control getControl(String type) {
        if (type == null) throw new IllegalArgumentException("control type is null");
        checkRealized();
        String name = camera ? "VideoControl" : "RecordControl";
        return type.equals(name) || type.equals("javax.microedition.media.control." + name) ? control : null;
    }

    private static byte[] readFile(String property) throws IOException {
        String path = System.getProperty(property);
        if (path == null || path.length() == 0) throw new IOException("system property " + property + " is not set");
        return Files.readAllBytes(Paths.get(path));
    }

    private final class Camera implements VideoControl {
        public Object initDisplayMode(int mode, Object arg) {
            if (mode != USE_GUI_PRIMITIVE || (arg != null && !"javax.microedition.lcdui.Item".equals(arg))) {
                throw new IllegalArgumentException("only USE_GUI_PRIMITIVE with an lcdui Item");
            }
            synchronized (CapturePlayer.this) {
                if (displayInitialised) throw new IllegalStateException("initDisplayMode already called");
                displayInitialised = true;
            }
            return new StringItem(null, "Camera");
        }

        public byte[] getSnapshot(String imageType) throws MediaException {
            synchronized (CapturePlayer.this) {
                if (!displayInitialised) throw new IllegalStateException("initDisplayMode not called");
                if (state != STARTED) throw new MediaException("camera is not started");
            }
            try {
                return readFile("camera.image");
            } catch (IOException e) {
                throw new MediaException("no camera image: " + e);
            }
        }
    }

    private final class Microphone implements RecordControl {
        public void setRecordStream(OutputStream stream) {
            if (stream == null) throw new IllegalArgumentException("record stream is null");
            synchronized (CapturePlayer.this) {
                if (recordRequested) throw new IllegalStateException("recording; commit first");
                recordStream = stream;
            }
        }

        public int setRecordSizeLimit(int size) throws MediaException {
            if (size <= 0) throw new IllegalArgumentException("size limit " + size);
            synchronized (CapturePlayer.this) {
                return sizeLimit = size;
            }
        }

        public void startRecord() {
            synchronized (CapturePlayer.this) {
                if (recordStream == null) throw new IllegalStateException("no record stream");
                recordRequested = true;
                updateRecording();
            }
        }

        public void stopRecord() {
            synchronized (CapturePlayer.this) {
                recordRequested = false;
                updateRecording();
            }
        }

        public void commit() throws IOException {
            OutputStream stream;
            int limit;
            synchronized (CapturePlayer.this) {
                if (recordStream == null) throw new IllegalStateException("no record stream");
                stopRecord();
                stream = recordStream;
                limit = sizeLimit;
                recordStream = null;  // a new recording needs a new stream
            }
            byte[] sound = readFile("microphone.sound");
            stream.write(sound, 0, Math.min(sound.length, limit));
            stream.flush();
        }
    }
}
