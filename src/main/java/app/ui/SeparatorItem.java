/*
 * Draws a two-tone horizontal rule, a dark line with a lighter one a pixel below, and takes one
 * font line of height in the layout.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class SeparatorItem extends Widget {
    /**
     * The font height recorded in setPosition; the rule is drawn half this distance below the
     * item's top.
     */
    private int vertical = 0;

    public SeparatorItem(Style style) {
        super(style);

    }

    public final void paint(Graphics g, Position position, int width, int height) {
        g.setColor(0x8D8D8D);
        // Each line runs from 4 pixels right of position.x to width minus 4. Its y is the caller's
        // offset plus the item's own y plus half the font height.
        g.drawLine(position.x + 4, position.y
                + this.position.y + (vertical / 2), width - 4, position.y
                + this.position.y + (vertical / 2));
        g.setColor(0xC0C0C0);
        g.drawLine(position.x + 4, position.y
                + this.position.y + (vertical / 2) + 1, width - 4,
                position.y + this.position.y + (vertical / 2) + 1);
    }

    /**
     * Calls layout when x is past 1, records the position, then moves the shared cursor down one
     * font height.
     */
    public final void setPosition(Position position, int width, int height) {
        if (position.x > 1)
            layout(position);

        super.setPosition(position, width, height);

        vertical = getFont().getHeight();
        position.y += vertical;
    }

    public final int getHeight() {
        return getFont().getHeight();
    }

}
