package app.ui;

/** Events of the user's use of the MIDlet that BaseMidlet.trackEvent counts. */
public final class Event {
    public static final int SELECT = 0;

    private Event() {
    }
}
