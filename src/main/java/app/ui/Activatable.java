package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/** A page element that can be focused and then carries out its command. */
public interface Activatable extends CommandListener {
    void activate(Graphics g, Position offset, int width, int height);

    void deactivate();

    Command getCommand();

    boolean isActive();
}
