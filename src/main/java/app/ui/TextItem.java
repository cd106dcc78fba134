/*
 * A text widget that breaks its string into lines fitting the available width and paints them.
 * setPosition must run before paint. It takes maxWidth from the given width, re-wraps starting at
 * the cursor's x, and leaves the shared cursor just after the last line so the next widget can
 * continue on that row. The first line starts at the item's own x; later lines start at x 1.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextItem extends Widget {
    /**
     * Font height plus one pixel of spacing.
     */
    public int lineHeight;
    public Font font;
    public String text = "";
    /**
     * Total height of the wrapped lines; reset in setPosition and raised by lineHeight for each
     * line wrap adds.
     */
    public int height = 0;
    public int maxWidth;

    public final Vector lines = new Vector();

    public TextItem(Style style, String string) {
        super(style);
        this.text = string;
        this.font = getFont();
        this.lineHeight = this.font.getHeight() + 1;

    }

    /**
     * Lets the first line use maxWidth - x and later lines maxWidth - 1, growing index until one
     * more character would overflow. On overflow there are three cases. If the line is offset and
     * can't hold the text's first word, an empty line is added. Otherwise the line breaks at the
     * last space. If there is no space, the word is cut.
     */
    public final void wrap(String text, Font font, int x) {

        lines.removeAllElements();

        // Text that fits whole on the remaining width becomes a single line; this includes empty
        // text.
        if (font.stringWidth(text) > maxWidth - x) {

            int start = 0;
            int index = 1;

            while (true) {
                if (start + index <= text.length()
                        && font.substringWidth(text, start, index) <= maxWidth
                                - x) {
                    index++;
                } else {
                    // Example: at x 80 with maxWidth 100, if 3 characters of "Hello world" fit,
                    // then 3 < 5 (the first space). An empty line is added and "Hello" is retried
                    // from x 1.
                    if (x > 1
                            && (index - 1 < ((text.indexOf(' ') == -1) ? text
                                    .length() : text.indexOf(' ')))) {
                        lines.addElement("");
                        index = 1;
                    } else if (start + index <= text.length()
                            && text.substring(start, start + index - 1)
                                    .lastIndexOf(' ') > -1) {
                        // Example: for "ab cd ef" with 6 characters fitting, "ab cd " has its last
                        // space at 5, so the line is "ab cd" and the next starts at "ef". The
                        // space is dropped.
                        int i = text.substring(start, start + index - 1)
                                .lastIndexOf(' ');
                        lines.addElement(text.substring(start, start + i));
                        start += i + 1;
                        index = 1;
                    } else {
                        // Also handles the tail: once start + index passes the end, the remainder
                        // is added as the last line.
                        lines.addElement(text
                                .substring(start, start + index - 1));
                        start += index - 1;
                        index = 1;
                    }
                    // Every added line raises height, and all later lines start at x 1.
                    height += lineHeight;
                    x = 1;
                }
                // Stops once start reaches the end of the text.
                if (start + 1 > text.length()) {
                    break;
                }
            }

        } else {
            lines.addElement(text);
            height += lineHeight;
        }

    }

    public final void paint(Graphics g, Position position, int width, int height) {
        g.setFont(font);
        g.setColor(super.style.color);
        paintLines(g, position, height);
    }

    /**
     * Draws each line one lineHeight lower than the last, the first at the item's x and the rest
     * at x 1. Lines falling outside 0 to height are skipped.
     */
    public final void paintLines(Graphics g, Position position, int height) {
        if (lines.size() > 0) {
            int x = this.position.x;
            for (int i = 0; i < lines.size(); i++) {
                int line_top = position.y + this.position.y
                        + lineHeight * i;
                // draw only the lines that fall inside the visible area
                if (line_top <= height && line_top + lineHeight >= 0) {
                    g.drawString((String) lines.elementAt(i), x + position.x,
                            this.position.y + lineHeight * i
                                    + position.y, Graphics.LEFT
                                    | Graphics.TOP);
                }
                x = 1;
            }
        }
    }

    public final void setPosition(Position position, int width, int height) {
        super.setPosition(position, width, height);
        this.height = 0;
        maxWidth = width;
        wrap(this.text, this.font, position.x);
        // height includes the last line, so subtracting one lineHeight leaves the cursor at that
        // line's top.
        position.y += this.height - lineHeight;
        // With several lines the cursor x becomes the width of the last line; with one line it
        // advances by that width from where the line began.
        if (lines.size() > 1) {
            position.x = this.font.stringWidth(lines.lastElement().toString());
        } else {
            position.x += this.font.stringWidth(lines.lastElement().toString());
        }
    }

    public final int getHeight() {
        return height;
    }

    public final String toString() {
        return "<text>";
    }
}
