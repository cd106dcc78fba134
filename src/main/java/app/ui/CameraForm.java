/*
 * Shows a live camera viewfinder inside a form and takes a still picture into a message.
 * createPlayer builds and realizes a capture player and appends its video display item. start
 * stores the message and contact, starts the player and only then offers the capture command.
 * Capture dispatches an action carrying the message and contact, and capturePhoto takes the
 * snapshot, stores it as the message's image data and releases the camera. Back releases the
 * camera and dispatches a separate action.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class CameraForm extends Form implements CommandListener, PlayerListener {
    private final Command backCommand;
    private Command captureCommand = null;
    private Player player;
    private MobileMessage target;
    private Node contact;

    public CameraForm() throws StorageException {
        super(AppController.getInstance().getString(95));
        this.backCommand = new Command(AppController.getInstance().getString(150), Command.SCREEN, 2);
        // Added only by start once the player is running, so it is never offered without a live
        // viewfinder.
        this.captureCommand = new Command(AppController.getInstance().getString(96), Command.CANCEL, 1);
        addCommand(this.backCommand);
        setCommandListener(this);
        createPlayer();
    }

    /**
     * Capture is removed first, so a failed start leaves it hidden and a repeated call never adds
     * it twice. A missing player, or one reporting state 0, is rebuilt before start, and a
     * MediaException from start is reported as code 12.
     */
    public final synchronized void start(MobileMessage message, Node board) throws StorageException {
        removeCommand(this.captureCommand);
        this.contact = board;
        this.target = message;
        try {
            if (this.player == null || this.player.getState() == 0) {
                createPlayer();
            }
            this.player.start();
            addCommand(this.captureCommand);
        } catch (MediaException e) {
            throw new StorageException((byte) 12);
        }
    }

    public final void playerUpdate(Player source, String event, Object eventData) {
        event.equals("started");
    }

    private void createPlayer() throws StorageException {
        // Clearing the form keeps a rebuilt player from leaving the previous viewfinder item next
        // to the new one.
        deleteAll();
        try {
            // fall back to video capture where image capture is not supported
            try {
                this.player = Manager.createPlayer("capture://image");
            } catch (Exception e) {
                this.player = Manager.createPlayer("capture://video");
            }
            this.player.addPlayerListener(this);
            this.player.realize();
            // The display item comes from the video control in GUI-primitive mode; without a video
            // control the form stays empty but the player is still kept.
            if (this.player != null) {
                VideoControl control = (VideoControl) ((Controllable) this.player).getControl("VideoControl");
                if (control != null) {
                    append((Item) control.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
                }
            }
        } catch (Exception e2) {
            throw new StorageException((byte) 12);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand || command.getCommandType() == Command.BACK) {
            try {
                // Errors are ignored because the player may already be released or was never
                // started.
                this.player.deallocate();
            } catch (Exception ignored) {
            }
            AppController.getInstance().dispatchAction(59);
        } else if (command == this.captureCommand) {
            // No picture is taken here; the dispatched action receives the message and contact.
            AppController.getInstance().dispatchWithArgs(65, new Object[]{this.target, this.contact});
        }
    }

    public final MobileMessage capturePhoto() throws StorageException {
        try {
            // getSnapshot(null) asks for the default image encoding; a null result leaves any
            // earlier image data in place.
            byte[] photoBytes = ((VideoControl) ((Controllable) this.player).getControl("VideoControl")).getSnapshot(null);
            if (photoBytes != null) {
                ((MediaMessage) this.target).setImageData(photoBytes);
            }
        } catch (Exception e) {
            // On failure the user sees warning string 94 and the caller gets code 12; the player
            // is not released on this path.
            AppController.getInstance().showWarning(AppController.getInstance().getString(94));
            throw new StorageException((byte) 12);
        }
        try {
            // The camera is released after each capture, so start has to restart the player for
            // the next picture.
            this.player.deallocate();
        } catch (Exception ignored) {
        }
        return this.target;
    }
}
