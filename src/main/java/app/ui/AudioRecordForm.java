/*
 * Records AMR audio from the microphone into memory and hands the result to the app's message
 * flow. The constructor and createPlayer build and realize a capture player. prepare must then be
 * called with the message and contact; it resets the screen to offer only the record command.
 * Pressing record starts capture on a background thread, and the player's recordStarted event then
 * swaps in the recording status and the stop command. Stop commits the buffered audio into the
 * message and dispatches it with the contact, while back abandons recording and dispatches a
 * separate action.
 */
package app.ui;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

public final class AudioRecordForm extends Form implements CommandListener, PlayerListener {
    private final Command backCommand;
    private Command recordCommand;
    private Command stopCommand;
    private StringItem recordingStatus;
    private StringItem waitingText;
    private Player player;
    /**
     * Fetched again on each record press and null until the first one, which is why back wraps
     * stopRecord in a catch-all.
     */
    private RecordControl recordControl;
    private MobileMessage target;
    private Node contact;
    /**
     * Receives the recorded bytes; a fresh buffer replaces it on every record press, so each take
     * starts empty.
     */
    private ByteArrayOutputStream audioBuffer;

    public AudioRecordForm() throws StorageException {
        super(AppController.getInstance().getString(168));
        this.backCommand = new Command(AppController.getInstance().getString(150), Command.SCREEN, 2);
        this.recordCommand = new Command(AppController.getInstance().getString(170), Command.EXIT, 1);
        this.stopCommand = new Command(AppController.getInstance().getString(171), Command.EXIT, 1);
        this.recordingStatus = new StringItem("", AppController.getInstance().getString(174));
        this.waitingText = new StringItem("", AppController.getInstance().getString(173));
        this.recordingStatus.setLayout(16899);
        this.waitingText.setLayout(16899);
        addCommand(this.backCommand);
        setCommandListener(this);
        createPlayer();
    }

    /**
     * Both commands are removed before record is added back, so repeated calls never leave a
     * second record command or a stale stop command. The waiting text replaces whatever status was
     * shown.
     */
    public final synchronized void prepare(MobileMessage message, Node board) throws StorageException {
        deleteAll();
        removeCommand(this.recordCommand);
        removeCommand(this.stopCommand);
        addCommand(this.recordCommand);
        append(this.waitingText);
        this.target = message;
        this.contact = board;
    }

    /**
     * Runs when capture actually begins, and only then is stop offered, so stop cannot be pressed
     * before the record control and buffer exist.
     */
    public final void playerUpdate(Player source, String event, Object eventData) {
        if (event.equals("recordStarted")) {
            deleteAll();
            removeCommand(this.recordCommand);
            removeCommand(this.stopCommand);
            append(this.recordingStatus);
            addCommand(this.stopCommand);
        }
    }

    /**
     * Shows the waiting text, then creates a capture player for AMR at 8000 Hz and realizes it;
     * any failure surfaces as StorageException code 12.
     */
    private void createPlayer() throws StorageException {
        deleteAll();
        append(this.waitingText);
        try {
            this.player = Manager.createPlayer("capture://audio?encoding=amr&rate=8000");
            this.player.addPlayerListener(this);
            this.player.realize();
        } catch (Exception ex) {
            throw new StorageException((byte) 12);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Errors are ignored because recording may never have started; for example, recordControl
        // is still null if record was never pressed.
        if (command == this.backCommand || command.getCommandType() == Command.BACK) {
            try {
                this.recordControl.stopRecord();
                this.player.deallocate();
            } catch (Exception ignored) {
            }
            AppController.getInstance().dispatchAction(59);
        } else if (command == this.recordCommand) {
            // Both commands are hidden while setup runs, so record cannot be pressed twice; stop
            // comes back only through playerUpdate.
            removeCommand(this.recordCommand);
            removeCommand(this.stopCommand);
            try {
                // A player reporting state 0 is replaced by a newly created and realized one
                // before recording.
                if (this.player.getState() == 0) {
                    createPlayer();
                }
                // recording is started off the UI thread
                new Thread(new Runnable() {
                    public final void run() {
                        try {
                            AudioRecordForm.this.audioBuffer = new ByteArrayOutputStream();
                            // Calling realize on a player that is already realized or further
                            // along is ignored by MMAPI, so this is harmless after createPlayer.
                            AudioRecordForm.this.player.realize();
                            if (AudioRecordForm.this.player != null) {
                                AudioRecordForm.this.recordControl = (RecordControl) ((Controllable)  AudioRecordForm.this.player).getControl("RecordControl");
                                if (AudioRecordForm.this.recordControl != null) {
                                    // The record stream and a 40000-byte size limit are set before
                                    // startRecord, and start then begins capture; if the player
                                    // exposes no record control, nothing is started.
                                    AudioRecordForm.this.player.prefetch();
                                    AudioRecordForm.this.recordControl.setRecordStream(AudioRecordForm.this.audioBuffer);
                                    AudioRecordForm.this.recordControl.setRecordSizeLimit(40000);
                                    AudioRecordForm.this.recordControl.startRecord();
                                    AudioRecordForm.this.player.start();
                                }
                            }
                        } catch (MediaException ex) {
                            AppController.getInstance().showWarning(ex.getMessage());
                        }
                    }
                }).start();
            } catch (StorageException ex) {
                // Setup failed before the thread was started, so record is offered again.
                addCommand(this.recordCommand);
                AppController.getInstance().showWarning(ex.getMessage());
            }
        } else if (command == this.stopCommand) {
            try {
                // commit finishes writing into audioBuffer; if it or deallocate fails, the message
                // is left untouched and nothing is dispatched.
                this.recordControl.commit();
                this.player.deallocate();
            } catch (Exception ex2) {
                AppController.getInstance().showWarning(ex2.toString());
                return;
            }
            ((MediaMessage) this.target).setAudioData(this.audioBuffer.toByteArray());
            AppController.getInstance().dispatchWithArgs(22, new Object[]{this.target, this.contact});
        }
    }
}
