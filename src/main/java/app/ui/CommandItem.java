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
  public final void activate(Graphics g, Position position, int width, int height) {
    button.activate(g, position, width, height);
    g.setColor(0x00000000);
    g.setStrokeStyle(Graphics.DOTTED);
    g.drawRoundRect(this.position.x + position.x - 1, this.position.y + position.y - 1, super.image.getWidth() +1, super.image.getHeight() +1, 5, 5);
  }
  public final boolean isActive() {
    return button.visible;
  }
  public final void deactivate() {
    button.deactivate();
  }
}
