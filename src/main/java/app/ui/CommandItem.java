package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class CommandItem extends ImageField implements Activatable {
  private String text;
  private CommandLink button;
  public CommandItem(Style style, String caption, BrowserCanvas display, String url) {
    super(style, caption, display);
    text = (url == null) ? "" : url;
    button = new CommandLink(display, CommandLink.createLinkCommand(text));
  }

  public final Command getCommand() {
    return button.command;
  }
  public final void commandAction(Command cmd, Displayable d) {
    button.handleLinkAction(cmd, text);
  }
  public final void activate(Graphics g, Position position, int xo, int yo) {
    button.activate(g, position, xo, yo);
    g.setColor(0x00000000);
    g.setStrokeStyle(Graphics.DOTTED);
    g.drawRoundRect(((Widget) this).position.scale + position.scale - 1, ((Widget) this).position.offset + position.offset - 1, super.image.getWidth() +1, super.image.getHeight() +1, 5, 5);
  }
  public final boolean isActive() {
    return button.visible;
  }
  public final void deactivate() {
    button.deactivate();
  }
}
