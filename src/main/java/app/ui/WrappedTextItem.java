/*
 * A custom form item that breaks text into lines by measured pixel width and draws them in blue,
 * in an underlined medium system font. All wrapping happens once in the constructor, which fills
 * lines and adds lineHeight to contentHeight for each line. The size methods report maxWidth and
 * that height, so the form lays the item out to fit all lines. paint draws the stored lines one
 * lineHeight apart, starting one pixel in from the top-left corner.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WrappedTextItem extends CustomItem {
    private Font font;
    /**
     * Kept as a public field only; the item's own label is the empty string passed to super.
     */
    public String title;
    // all of the wrapped lines
    private final Vector lines = new Vector();
    // variables to define geometry
    private final int lineHeight; // line height = font height + intra-line spacing
    public final int maxWidth; // maximum line width in pixels

    // first visible line
    private int firstLine = 0;

    /**
     * Grows by lineHeight per line, e.g. a font 15 pixels high gives lineHeight 16, so three lines
     * give 48.
     */
    public int contentHeight = 0;

    public WrappedTextItem(String title, String text, int width) {
        super("");

        // The font must be set before lineHeight is derived and before wrapText measures with it.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);

        this.title = title;
        this.maxWidth = width;
        lineHeight = font.getHeight() + 1;

        // start counting lines
        contentHeight = 0;

        // wrap the text
        wrapText(text);

    }

    /**
     * Minimum and preferred sizes are the same, and the width argument to the preferred height is
     * ignored.
     */
    public final int getMinContentWidth() {
        return maxWidth;
    }

    public final int getMinContentHeight() {
        return contentHeight;
    }

    public final int getPrefContentWidth(int width) {
        return maxWidth;
    }

    public final int getPrefContentHeight(int width) {
        return contentHeight;
    }

    public final void paint(Graphics g, int w, int h) {
        g.setFont(font);
        g.setColor(0x00, 0x00, 0xFF);

        if (lines.size() > 0) {
            // draw visible lines
            for (int i = 0; i < lines.size(); i++) {
                // firstLine is never changed from 0, so list entry i is drawn at y = 1 +
                // lineHeight * i.
                g.drawString((String) lines.elementAt(firstLine + i), 1, 1 + (lineHeight * i), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Wraps input text into several lines with respect to font metrics. Therefore wrapping is done
     * in pixels, instead of characters.
     * 
     * @param text
     *            Input text
     */
    private void wrapText(String text) {
        int wordLength = 1;
        int wordStart = 0;

        // Text that fits within maxWidth becomes a single line; empty text also takes this path
        // and gives one empty line.
        if (font.stringWidth(text) > maxWidth) {
            // Grows the candidate one character at a time until it overflows or passes the end; on
            // exit the first wordLength - 1 characters fit.
            while ((wordStart + wordLength <= text.length()) && (font.substringWidth(text, wordStart, wordLength) <= maxWidth)) {
                wordLength++;
            }

            // Breaks at the last space inside the fitting part. With one-unit characters, maxWidth
            // 5 and "aa bb cc", the first line is "aa" (not "aa bb"), and the next pass reaches
            // the end and takes "bb cc".
            if (!((wordStart + wordLength) > text.length())
                    && (text.substring(wordStart, (wordStart + wordLength) - 1).lastIndexOf(' ') > -1)) {
                wordLength = text.substring(wordStart, (wordStart + wordLength) - 1).lastIndexOf(' ');
                lines.addElement(text.substring(wordStart, wordStart + wordLength));
                wordStart += wordLength + 1;
                wordLength = 1;
            } else {
                // Reached at the end of the text, where it takes the remainder, or when no space
                // fits, where the word is cut at the width limit.
                lines.addElement(text.substring(wordStart, (wordStart + wordLength) - 1));
                wordStart += wordLength - 1;
                wordLength = 1;
            }
            contentHeight += lineHeight;

            // Repeats the same fit-and-break step on the rest of the text until wordStart passes
            // its end.
            while ((wordStart + 1) <= text.length()) {
                while ((wordStart + wordLength <= text.length())
                        && (font.substringWidth(text, wordStart, wordLength) <= maxWidth)) {
                    wordLength++;
                }

                if (!((wordStart + wordLength) > text.length())
                        && (text.substring(wordStart, (wordStart + wordLength) - 1).lastIndexOf(' ') > -1)) {
                    wordLength = text.substring(wordStart, (wordStart + wordLength) - 1).lastIndexOf(' ');
                    lines.addElement(text.substring(wordStart, wordStart + wordLength));
                    // Adding one more skips the space, so the next line does not start with it.
                    wordStart += wordLength + 1;
                    wordLength = 1;
                } else {
                    lines.addElement(text.substring(wordStart, (wordStart + wordLength) - 1));
                    wordStart += wordLength - 1;
                    wordLength = 1;
                }
                contentHeight += lineHeight;
            }
        } else {
            lines.addElement(text);
            contentHeight += lineHeight;
        }

        // Asks for a repaint so the newly built lines are drawn.
        repaint();
    }

}
