package app.ui;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/** Test support: Mobispine started from its JAD in headless MicroEmulator, and the user's hands on its screens. */
final class Phone {
    private Phone() {
    }

    /** Starts the MIDlet with its server host at port and its record store in memory. */
    static AppController start(int port) throws Exception {
        return start(port, "memory");
    }

    /**
     * Starts the MIDlet with its server host at port; rms "file" keeps the record store in
     * files under a new user.home, which a second start in the same JVM reads again.
     */
    static AppController start(int port, String rms) throws Exception {
        if (rms.equals("file") && System.getProperty("phone.home") == null) {
            File home = java.nio.file.Files.createTempDirectory("phone").toFile();
            System.setProperty("phone.home", home.getPath());
            System.setProperty("user.home", home.getPath());
        }
        File jad = File.createTempFile("Mobispine", ".jad");
        jad.deleteOnExit();
        try (FileWriter w = new FileWriter(jad)) {
            w.write("MIDlet-1: Mobispine, /rsrc/icons/mobispine.png, com.pelnorex.client.Mobispine\n"
                    + "MIDlet-Name: Mobispine\nMIDlet-Vendor: PelnoRex\nMIDlet-Version: 1.0\n"
                    + "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n"
                    + "PelnoRex-Server-Host: http://127.0.0.1:" + port + "\n");
        }
        Headless.main(new String[] {"--rms", rms, "--usesystemclassloader", "--propertiesjad", jad.getPath(),
                "--impl", "org.microemu.cldc.file.FileSystem", "--impl", "javax.microedition.pim.PIMImplementation",
                "com.pelnorex.client.Mobispine"});
        return AppController.getInstance();
    }

    static Displayable current() {
        return AppController.getInstance().display.getCurrent();
    }

    /** Waits until a screen of type is current and returns it. */
    static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("expected " + type.getSimpleName() + " but " + describe(current()) + " is current");
    }

    static String describe(Displayable d) {
        if (d instanceof Alert) {
            return "Alert \"" + ((Alert) d).getString() + "\"";
        }
        return (d == null) ? "nothing" : d.getClass().getSimpleName() + " \"" + d.getTitle() + "\"";
    }

    /** Waits until a screen of type other than old is current and returns it. */
    static <T> T next(Class<T> type, Object old) throws InterruptedException {
        for (int i = 0; i < 100 && current() == old; i++) {
            Thread.sleep(20);
        }
        return waitFor(type);
    }

    /** Reads the warning that is current and dismisses it as the user would; returns its text. */
    static String dismiss() throws Exception {
        Alert alert = waitFor(Alert.class);
        String text = alert.getString();
        CommandListener l = listener(alert);
        if (l != null) {
            l.commandAction(Alert.DISMISS_COMMAND, alert);
        }
        for (int i = 0; i < 100 && current() == alert; i++) {
            Thread.sleep(20);
        }
        return text;
    }

    /** Chooses the command labelled label on the current screen, as the user would. */
    static void press(String label) throws Exception {
        press(current(), label);
    }

    static void press(Displayable d, String label) throws Exception {
        for (Object c : commands(d)) {
            if (((Command) c).getLabel().equals(label)) {
                listener(d).commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command \"" + label + "\" on " + describe(d));
    }

    /** Selects the row of a list that starts with text. */
    static void select(List list, String text) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(text)) {
                list.setSelectedIndex(i, true);
                listener(list).commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + describe(list));
    }

    /** Marks the row of a list that starts with text and chooses the command labelled label. */
    static void choose(List list, String text, String label) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (int row = 0; row < list.size(); row++) {
                if (list.getString(row).startsWith(text)) {
                    list.setSelectedIndex(row, true);
                    java.lang.reflect.Field select = List.class.getDeclaredField("selCommand");
                    select.setAccessible(true);
                    Command c = (Command) select.get(list);
                    if (c != null && c.getLabel().equals(label)) {
                        listener(list).commandAction(c, list);
                    } else {
                        press(list, label);
                    }
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no row \"" + text + "\" in " + describe(list));
    }

    static Vector<?> commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    static CommandListener listener(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        return (CommandListener) m.invoke(d);
    }

    static void fill(javax.microedition.lcdui.Form form, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((javax.microedition.lcdui.TextField) form.get(i)).setString(values[i]);
        }
    }

    /** Another phone: an account made and signed in through the client's own protocol code. */
    static StreamUtil otherPhone(int port, String number, String nickname) throws Exception {
        StreamUtil other = new StreamUtil("http://127.0.0.1:" + port, new HttpConnector());
        RegistrationRequest request = new RegistrationRequest();
        request.setUsername(number);
        request.password = "secret2";
        request.nickname = nickname;
        other.send(request);
        Page own = Settings.getInstance().page;
        other.login(number, "secret2");
        Settings.getInstance().page = own;
        return other;
    }

    /** Signs in on the sign-in screen with an account that another phone made; waits for the main list. */
    static ItemList signIn(int port, String number) throws Exception {
        otherPhone(port, number, "Me");
        AppController.getInstance().refreshDisplay();
        fill(waitFor(PasswordResetForm.class), number, "secret2");
        press(text(17));
        return waitFor(ItemList.class);
    }

    static String text(int index) {
        return AppController.getInstance().getString(index);
    }
}
