package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public Style style;
    public Position position = new Position(0, 0);
    public Widget() {
    }
    public Widget(Style style) {
        this.style = style;
    }
    public abstract void paint(Graphics g, Position position, int xo, int yo);
    public final Font getFont() {
        int style = 0;
        if (this.style.bold) {
            style |= 1;
        }
        if (this.style.italic) {
            style |= 2;
        }
        if (this.style.underlined) {
            style |= 4;
        }
        return Font.getFont(0, style, this.style.size);
    }
    public abstract int getWidth();
    public final void layout(Position position) {
        Font f = this.getFont();
        position.offset += 1 + f.getHeight();
        position.scale = 1;
    }
    public void setPosition(Position position, int xo, int yo) {
        this.position.scale = position.scale;
        this.position.offset = position.offset;
    }
}
