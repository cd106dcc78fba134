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
    public abstract void paint(Graphics g, Position position, int width, int height);
    public final Font getFont() {
        int fontStyle = Font.STYLE_PLAIN;
        if (this.style.bold) {
            fontStyle |= Font.STYLE_BOLD;
        }
        if (this.style.italic) {
            fontStyle |= Font.STYLE_ITALIC;
        }
        if (this.style.underlined) {
            fontStyle |= Font.STYLE_UNDERLINED;
        }
        return Font.getFont(Font.FACE_SYSTEM, fontStyle, this.style.size);
    }
    public abstract int getHeight();
    public final void layout(Position position) {
        Font f = this.getFont();
        position.y += 1 + f.getHeight();
        position.x = 1;
    }
    public void setPosition(Position position, int width, int height) {
        this.position.x = position.x;
        this.position.y = position.y;
    }
}
