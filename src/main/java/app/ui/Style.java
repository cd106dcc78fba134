package app.ui;

/** The text style of a page element. */
public final class Style {
    public boolean bold;
    public boolean italic;
    public boolean underlined;
    public boolean centered;
    public int size = 0;
    public int color = 0x000000;

    public final Style copy() {
        Style s = new Style();
        s.bold = bold;
        s.italic = italic;
        s.underlined = underlined;
        s.centered = centered;
        s.size = size;
        s.color = color;
        return s;
    }
}
