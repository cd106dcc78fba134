/*
 * Stand-in for JSR-135's Manager, replacing MicroEmulator's (which gives no
 * player for "capture://" locators): it only opens the phone's camera and
 * microphone (JSR-135 capture), which MicroEmulator lacks. The camera's
 * snapshot is the file named by the system property "camera.image", the
 * microphone's recording the file named by "microphone.sound"
 * (see CapturePlayer). The MIDlet plays no other media.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (is(locator, "capture://image") || is(locator, "capture://video")) {
            return new CapturePlayer(true, locator);
        }
        if (locator.startsWith("capture://audio")) {
            return new CapturePlayer(false, locator);
        }
        throw new MediaException("no player for " + locator);
    }

    private static boolean is(String locator, String device) {
        return locator.equals(device) || locator.startsWith(device + "?");
    }
}
