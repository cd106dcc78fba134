package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import app.ui.AppController;
import app.ui.ExitScreen;
import app.ui.InfoCanvas;

/**
 * The MIDlet's life cycle: its display and controller, the splash, a pause
 * and restart, errors and the shutdown that flushes the store.
 */
public abstract class BaseMidlet extends MIDlet {
    public Display display = null;
    public AppController controller = null;
    /** Set while the MIDlet comes back from a pause. */
    public boolean pendingRestart = false;
    /** How long the splash shows when the MIDlet comes back to a saved screen, in ms. */
    public int startDelay = 500;
    private Displayable savedScreen = null;

    protected void startApp() throws MIDletStateChangeException {
        display = Display.getDisplay(this);
    }

    protected void pauseApp() {
        if (display != null) {
            savedScreen = display.getCurrent();
        }
        pendingRestart = true;
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        shutdown();
    }

    /** True when the MIDlet was paused on a screen that it can come back to. */
    public final boolean hasSavedState() {
        return savedScreen != null;
    }

    /** Shows the splash for delay ms, then the saved screen, if any. */
    public final void showSplash(int delay) {
        InfoCanvas splash = new InfoCanvas(controller.getIcon((byte) 0), getAppProperty("MIDlet-Name"));
        splash.addLine(controller.getString(0));
        display.setCurrent(splash);
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
        if (savedScreen != null) {
            display.setCurrent(savedScreen);
            savedScreen = null;
        }
    }

    /** Flushes the record store. */
    public final void shutdown() {
        if (controller != null && controller.dataStore != null) {
            try {
                controller.dataStore.flush();
            } catch (Exception e) {
            }
        }
    }

    /** An error that stops the MIDlet: its text, and the exit. */
    public final void handleError(Throwable err) {
        err.printStackTrace();
        if (display != null) {
            display.setCurrent(new ExitScreen(new String[] {err.getMessage() == null ? err.toString() : err.getMessage()}));
        }
    }

    /** Usage tracking is an outside analytics service that this build does not have: events go nowhere. */
    public final void trackEvent(int event) {
    }
}
