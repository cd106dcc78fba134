package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Keeps track of the previously visible screen and supports returning to it.
 */
public abstract class NavigableScreen {
    public Displayable previous;

    /**
     * Does nothing unless this screen is current. Otherwise it returns to the remembered screen,
     * or to an empty Form when there is none, and only then hands the action to the controller.
     */
    public final void showThen(int action, Page arg) {
    	Displayable current = AppController.getInstance().display.getCurrent();
    	// This is an identity check, so it holds only when buildScreen returns the instance that
    	// is displayed.
    	if (current != buildScreen()) return;
        if (previous != null) {
            AppController.getInstance().show(previous);
        } else {
            AppController.getInstance().show(new Form(""));
        }
        AppController.getInstance().handleAction(action, arg);
    }

    /**
     * Displays the screen and (if called from another screen) sets that one to
     * be the one to return to when the screen is closed.
     * 
     * @param inboundLink
     *            Displayable to return to when screen is finished.
     */
    public final void show(Displayable inboundLink) {
        Displayable current = AppController.getInstance().display.getCurrent();
        Displayable next = buildScreen();
        // Showing the current screen again keeps the old return target, so previous never points
        // at this screen itself.
        if (current != next) {
            if (inboundLink != null) {
                previous = inboundLink;
            } else {
                previous = current;
            }
        }
        Display.getDisplay(AppController.getInstance().midlet).setCurrent(next);
    }

    /**
     * Displays the screen, remembering the currently shown one as the screen
     * to return to.
     */
    public final void goBack() {
        show(null);
    }

    /**
     * Gets the screen to be displayed.
     * 
     * @return <code>Displayable</code> screen.
     */
    public abstract Displayable buildScreen();
}
