/*
 * Lets the user browse the device file system through the optional file connection API and either
 * pick a file or name a save location. startSave sets mode 2: picking a plain file there stores it
 * as the message attachment and dispatches action 22. startOpen sets mode 1: inside a folder it
 * offers a command that asks for a name, writes the current folder and that name onto the existing
 * attachment and dispatches action 82. loadDirectory fills the list on a background thread, either
 * from the filesystem roots or from the one FileConnection kept in connection. changeDirectory
 * rewrites path, repoints that connection and reloads the list. The static accessors let the
 * anonymous Runnables reach this browser's private state.
 */
package app.ui;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class FileBrowser extends List implements CommandListener {
    /**
     * 1 after startOpen, 2 after startSave; loadDirectory and commandAction branch on it.
     */
    private byte mode;
    private String path;
    /**
     * Kept open between folders. It is closed on returning to the roots, on leaving the browser
     * and after a file is opened.
     */
    private Connection connection = null;
    private Image folderIcon;
    private Image fileIcon;
    private Command saveHereCommand;
    private Command selectCommand;
    private Command okCommand;
    private Command backCommand;
    /**
     * Shown again when back is pressed on the list itself.
     */
    private Displayable previousScreen = null;

    private Message session;
    /**
     * Sent along with the message when a file is picked, but only if it is non-null.
     */
    private Node selection;

    /**
     * Created by showNameForm and read when OK is pressed.
     */
    private TextField nameField;

    public FileBrowser() {
        super(AppController.getInstance().getString(216), List.IMPLICIT);

        saveHereCommand = new Command(AppController.getInstance()
                .getString(222), Command.ITEM, 2);

        selectCommand = new Command(AppController.getInstance()
                .getString(221), Command.ITEM, 2);

        okCommand = new Command(AppController.getInstance()
                .getString(113), Command.OK, 1);

        backCommand = new Command(AppController.getInstance().getString(10),
                Command.BACK, 2);
        // Browsing always starts at the roots.
        path = "/";

        folderIcon = Image.createImage(AppController.getInstance().getIcon(
                (byte) 20));

        fileIcon = Image.createImage(AppController.getInstance().getIcon(
                (byte) 19));

        // Select and save-here commands are added per folder in loadDirectory; only back stays on
        // the list permanently.
        addCommand(backCommand);
    }

    public final void startSave(Message session, Node selection,
            Displayable previousScreen) {
        this.mode = 2;
        this.session = session;
        this.selection = selection;
        this.previousScreen = previousScreen;
        // The list is shown at once and filled asynchronously.
        loadDirectory();
    }

    public final void startOpen(Message session, Displayable previousScreen) {
        this.mode = 1;
        this.session = session;
        this.previousScreen = previousScreen;

        // Without an existing attachment the browser is not shown, since the naming form and the
        // OK branch read session.attachment.
        if (session.attachment == null)
            return;

        loadDirectory();
    }

    public final void commandAction(final Command command,
            Displayable displayable) {
        if (command == selectCommand) {
            // Folder entries end with '/', and ".." stands for the parent folder.
            final String item = getString(getSelectedIndex());
            if (item.endsWith("/") || item.equals("..")) {
                // Directory changes and file access run on their own thread, off the UI event
                // thread, since FileConnection calls can block.
                new Thread(new Runnable() {
                    private final FileBrowser browser;
                    private final String name;

                    {
                        this.browser = FileBrowser.this;
                        this.name = item;
                    }

                    public final void run() {
                        changeDirectoryOf(this.browser, name);
                    }
                }).start();
            } else if (mode == 2) {
                new Thread(new Runnable() {
                    private final FileBrowser browser;
                    private final String name;

                    {
                        this.browser = FileBrowser.this;
                        this.name = item;
                    }

                    public final void run() {
                        openFileOf(this.browser, name);
                    }
                }).start();
            }
        } else if (command == saveHereCommand) {
            // The name form reuses okCommand and backCommand, so its input comes back through this
            // same listener.
            showNameForm();
            return;
        } else if (command == okCommand) {
            String name;
            // A null or empty name is refused with a warning, and nothing is stored.
            if ((name = nameField.getString()) == null || name.equals("")) {
                AppController.getInstance().showWarningOn(
                        AppController.getInstance().getString(218),
                        FileBrowser.this);
                return;
            } else {
                // Records the current folder and the typed name on the existing attachment, then
                // closes the connection before dispatching action 82 with the message and the
                // previous screen.
                session.attachment.path = path;
                session.attachment.label = name;
                closeQuietly(connection);
                AppController.getInstance().dispatchWithArgs(82,
                        new Object[] { session, previousScreen });
                return;
            }
        } else if (command == backCommand || command.getCommandType() == Command.BACK) {
            // Back on the list returns to the caller screen. Back from the name form (a different
            // displayable), or with no caller screen set, reloads and re-shows the list.
            if (displayable == this && previousScreen != null) {
                closeQuietly(connection);
                AppController.getInstance().show(previousScreen);
            } else
                loadDirectory();
        }
    }

    /**
     * Starts the thread that rebuilds the list, then sets the listener and shows the list right
     * away, so it can appear before its entries are loaded.
     */
    private void loadDirectory() {
        new Thread(new Runnable() {
            private final FileBrowser owner;

            {
                this.owner = FileBrowser.this;
            }

            public final void run() {
                try {
                    // enumerate folder contents
                    Enumeration files;
                    // At "/" the entries are the filesystem roots, and no ".." entry is offered.
                    if ("/".equals(getPath(owner))) {
                        files = FileSystemRegistry.listRoots();
                        deleteAll();
                    } else { // user selected a folder to enter
                        // Reopens by full path only when there is no connection or it was closed,
                        // for example after visiting the roots or opening a file.
                        if (getConnection(owner) == null
                                || !((FileConnection) getConnection(owner)).isOpen())
                            setConnection(owner,
                                    (FileConnection) Connector.open("file://localhost/"
                                            + getPath(owner)));

                        // The old entries are cleared only after list() succeeds, so a folder that
                        // fails to list leaves the previous entries in place.
                        files = ((FileConnection) getConnection(owner)).list();
                        deleteAll();
                        append("..", getFolderIcon(owner));
                    }

                    // Both commands are removed before being added again, so they don't pile up
                    // over repeated reloads; MIDP ignores removing a command that isn't present.
                    removeCommand(getSelectCommand(owner));
                    removeCommand(getSaveHereCommand(owner));

                    setTitle(getPath(owner));

                    while (files.hasMoreElements()) {
                        String name = (String) files.nextElement();
                        // A name ending in '/' is a folder.
                        if (name.charAt(name.length() - 1) == '/')
                            append(name, getFolderIcon(owner));
                        else
                            append(name, getFileIcon(owner));
                    }

                    // Makes selecting an entry fire selectCommand.
                    setSelectCommand(getSelectCommand(owner));

                    // Inside a folder, mode 1 also offers the save-here command and mode 2 offers
                    // select as a menu command; at the roots neither is offered.
                    if (!"/".equals(getPath(owner))) {

                        if (getMode(owner) == 1)
                            addCommand(getSaveHereCommand(owner));
                        else
                            addCommand(getSelectCommand(owner));
                    }

                } catch (Exception e) {
                    // Any failure while opening or listing shows a warning over the list.
                    AppController.getInstance().showWarningOn(AppController.getInstance().getString(21), owner);
                }
            }
        }).start();

        setCommandListener(this);
        AppController.getInstance().show(this);
    }

    /**
     * Works out the new path from the selected name. Example: with path "root1/a/" and "..",
     * lastIndexOf('/', 6) is 5, so path becomes "root1/". With path "root1/" and "..",
     * lastIndexOf('/', 4) is -1, so path returns to "/".
     */
    private void changeDirectory(String name) {
        String item = name;
        if (path.equals("/")) {
            if (item.equals("..")) {
                // ".." at the roots is ignored, and no reload happens.
                return;
            }
            path = item;
        } else {
            if (item.equals("..")) {
                int lastFolderIndex = path.lastIndexOf('/', path.length() - 2);
                if (lastFolderIndex != -1) {
                    path = path.substring(0, lastFolderIndex + 1);
                    item = "..";
                } else {
                    path = "/";
                    item = "/";
                }
            } else {
                path = path + item;
            }
        }
        // Hands on the relative step: "..", a folder name, or "/" when returning to the roots.
        updateConnection(item);
        loadDirectory();
    }

    /**
     * At the roots the connection is closed. Otherwise an open connection is moved relative to its
     * current folder through setFileConnection, which also accepts ".." for the parent. Any
     * failure closes the connection, so that loadDirectory reopens it by path.
     */
    private void updateConnection(String name) {
        try {
            if (path.equals("/")) {
                closeQuietly(connection);
            } else {
                if (connection != null && ((FileConnection) connection).isOpen()) {
                    ((FileConnection) connection).setFileConnection(name);
                } else {
                    connection = (FileConnection) Connector.open("file://localhost/"
                            + path);
                }
            }
        } catch (Exception e) {
            closeQuietly(connection);
        }
    }

    /**
     * Opens the chosen file only to check that it exists and to read its size. It then stores a
     * new FileRecord holding the name, folder and size as the message attachment and dispatches
     * action 22.
     */
    private void openFile(final String name) {
        FileConnection file = null;

        try {
            file = (FileConnection) Connector.open("file://localhost/" + path
                    + name);

            if (!file.exists()) {
                // A missing file is reported with the same warning as any other failure.
                throw new IOException();
            } else {
                FileRecord record = new FileRecord((byte) 2);
                record.name = name;
                record.path = path;
                record.size = file.fileSize();

                session.attachment = record;

                Object[] args = null;
                if (selection != null)
                    args = new Object[] { session, selection };
                else
                    args = new Object[] { session };

                AppController.getInstance().dispatchWithArgs(22, args);
            }
        } catch (Exception e) {
            AppController.getInstance().showWarningOn(
                    AppController.getInstance().getString(21), this);
        } finally {
            // Both connections are closed whatever the outcome, so the next listing reopens by
            // path.
            closeQuietly(connection);
            closeQuietly(file);
        }
    }

    private void showNameForm() {
        Form form = new Form(AppController.getInstance().getString(222));

        // Prefilled with the attachment's current name and limited to 256 characters.
        nameField = new TextField(AppController.getInstance().getString(
                223), session.attachment.name, 256, TextField.ANY);

        form.append(nameField);

        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);

        AppController.getInstance().show(form);
    }

    /**
     * All close errors are ignored, including the exception thrown when conn is null.
     */
    private static void closeQuietly(Connection conn) {
        try {
            conn.close();
        } catch (Exception e) {
        }
    }

    /**
     * These static accessors let the anonymous Runnables reach the private members of the given
     * browser.
     */
    public static void changeDirectoryOf(FileBrowser browser, String name) {
        browser.changeDirectory(name);
    }

    public static void openFileOf(FileBrowser browser, String string) {
        browser.openFile(string);
    }

    public static String getPath(FileBrowser browser) {
        return browser.path;
    }

    public static Connection getConnection(FileBrowser browser) {
        return browser.connection;
    }

    public static Connection setConnection(FileBrowser browser,
            Connection connection) {
        browser.connection = connection;
        return browser.connection;
    }

    public static Image getFolderIcon(FileBrowser browser) {
        return browser.folderIcon;
    }

    public static Command getSelectCommand(FileBrowser browser) {
        return browser.selectCommand;
    }

    public static Command getSaveHereCommand(FileBrowser browser) {
        return browser.saveHereCommand;
    }

    public static Image getFileIcon(FileBrowser browser) {
        return browser.fileIcon;
    }

    public static byte getMode(FileBrowser browser) {
        return browser.mode;
    }
}
