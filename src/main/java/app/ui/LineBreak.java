package app.ui;

import javax.microedition.lcdui.Graphics;

/** A line break in a page: the next element starts on a new line. */
public final class LineBreak extends Widget {
    public LineBreak(Style style) {
        super(style);
    }

    public final void paint(Graphics g, Position position, int width, int height) {
    }

    public final void setPosition(Position position, int width, int height) {
        super.setPosition(position, width, height);
        layout(position);
    }

    public final int getHeight() {
        return getFont().getHeight();
    }
}
