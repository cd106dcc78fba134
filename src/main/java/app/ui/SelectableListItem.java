package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/** A text link in a page: focused, it offers its command, which follows the link. */
public final class SelectableListItem extends TextItem implements Activatable {
    private final String url;
    private final CommandLink button;

    public SelectableListItem(Style style, String text, String url, BrowserCanvas display) {
        super(underlined(style), text);
        this.url = (url == null) ? "" : url;
        this.button = new CommandLink(display, CommandLink.createLinkCommand(this.url));
    }

    private static Style underlined(Style style) {
        Style s = style.copy();
        s.underlined = true;
        s.color = 0x0000FF;
        return s;
    }

    public final void activate(Graphics g, Position offset, int width, int height) {
        button.activate(g, offset, width, height);
        g.setColor(0x000000);
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawRect(offset.x, position.y + offset.y - 1, width - 2, lineHeight * lines.size() + 1);
        g.setStrokeStyle(Graphics.SOLID);
    }

    public final void deactivate() {
        button.deactivate();
    }

    public final Command getCommand() {
        return button.command;
    }

    public final boolean isActive() {
        return button.visible;
    }

    public final void commandAction(Command cmd, Displayable d) {
        button.handleLinkAction(cmd, url);
    }
}
