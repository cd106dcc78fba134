/*
 * Wraps a Command as a selectable link on a Displayable. Activating adds the command to the owner
 * once, and deactivating removes it. handleLinkAction turns the chosen command and a URL into a
 * controller dispatch, and createLinkCommand labels a new command by URL scheme.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class CommandLink implements Activatable {
    private Displayable owner;
    /**
     * Whether the command is currently attached to the owner, so repeated activate calls add it
     * only once.
     */
    private boolean shown = false;

    public Command command;
    /**
     * Selection flag read by isActive, kept apart from whether the command is attached; deactivate
     * resets both.
     */
    public boolean visible = false;

    public CommandLink(Displayable owner, Command command) {
        this.owner = owner;
        this.command = command;
    }

    public final Command getCommand() {
        return command;
    }

    public final void activate(Graphics g, Position offset, int width, int height) {
        visible = true;
        if (!shown) {
            owner.addCommand(command);
            shown = true;
        }
    }

    public final boolean isActive() {
        return visible;
    }

    public final void deactivate() {
        if (shown) {
            owner.removeCommand(command);
            shown = false;
        }
        visible = false;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
    }

    public final void handleLinkAction(Command cmd, String url) {
        if (cmd == command) {
            // Web and phone URLs go to one action with the URL. help URLs go to another, and any
            // other scheme does nothing.
            if (url.startsWith("http://") || url.startsWith("tel:")) {
                AppController.getInstance().dispatchWithArgs(
                    53,
                    new Object[]{url}
                );
            } else if (url.startsWith("help://")) {
                int pageId;
                int anchorId;
                try {
                    String idRef = url.substring(url.indexOf("//") + 2, url.lastIndexOf('/'));
                    pageId = Integer.parseInt(idRef);
                    String anchorRef = url.substring(url.lastIndexOf('/') + 1, url.length());
                    anchorId = Integer.parseInt(anchorRef);
                } catch (Exception e) {
                    return;
                }
                AppController.getInstance().dispatchWithArgs(
                    50,
                    new Object[]{new Integer(pageId), new Integer(anchorId)}
                );
            }
        }
    }

    public static Command createLinkCommand(String url) {
        String label;
        // The label depends on the scheme; any URL that is neither http nor tel gets the third
        // label.
        if (url.startsWith("http://")) {
            label = AppController.getInstance().getString(99);
        } else if (url.startsWith("tel:")) {
            label = AppController.getInstance().getString(52);
        } else {
            label = AppController.getInstance().getString(208);
        }
        return new Command(label, Command.ITEM, 1);
    }
}
