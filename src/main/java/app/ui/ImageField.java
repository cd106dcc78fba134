/*
 * A widget that draws one image, taken from the app's icon set or fetched over HTTP in the
 * background. Layout places it, optionally centres it across the given width, and moves the frame
 * down by its height.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageField extends Widget {
    public Image image = null;

    public ImageField(Style owner, String src, BrowserCanvas forms) {
        super(owner);
        // Remote images show icon 16 first; a low-priority ImageLoader thread later replaces image
        // and asks forms to lay out again.
        if (src.startsWith("http://")) {
            this.image = AppController.getInstance().getIcon((byte) 16);
            Thread loader = new Thread(new ImageLoader(src, forms, this));
            loader.setPriority(Thread.MIN_PRIORITY);
            loader.start();
        } else if (src.startsWith("res://")) {
            // the part after the last '/' is an icon index
            byte index = 16;
            try {
                index = Byte.parseByte(src.substring(src.lastIndexOf('/') + 1, src.length()));
            } catch (Exception exc) {
            }
            this.image = AppController.getInstance().getIcon(index);
        }
    }

    public ImageField(Style owner, Image icon) {
        super(owner);
        this.image = icon;
    }

    public final void paint(Graphics g, Position origin, int w, int h) {
        if (this.image != null) {
            g.drawImage(this.image, origin.x + this.position.x, origin.y + this.position.y, 0);
        }
    }

    public final void setPosition(Position frame, int w, int h) {
        if (frame.x > 1) {
            layout(frame);
        }
        super.setPosition(frame, w, h);
        if (this.style != null && this.style.centered && this.image != null) {
            // Centring example: with w at 240 and an image 40 wide, x becomes 100.
            this.position.x = (w / 2) - (this.image.getWidth() / 2);
        }
        // Advancing the frame by getHeight puts the next widget below this one.
        frame.y += getHeight();
    }

    public final int getHeight() {
        if (this.image != null) {
            return this.image.getHeight() + 1;
        }
        return 1;
    }

    public final String toString() {
        return "<image>";
    }
}
