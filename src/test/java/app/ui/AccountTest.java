package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.PelnoRexServer;

/** Sign-up, sign-in and the messages of a second account, against the server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    static PelnoRexServer server;
    static AppController controller;

    @BeforeClass
    public static void start() throws Exception {
        server = PelnoRexServer.start(0);
        controller = Phone.start(server.port());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Signs up number with password through the screens, from the sign-in. */
    static void signUp(String number, String password) throws Exception {
        AppController.getInstance().refreshDisplay();
        PasswordResetForm signIn = Phone.waitFor(PasswordResetForm.class);
        Phone.fill(signIn, number, password);
        Phone.press(Phone.text(17));
        Phone.waitFor(HelpForm.class);
        Phone.press(Phone.text(110));
        SignUpForm signUp = Phone.waitFor(SignUpForm.class);
        Phone.fill(signUp, number, password, "Ann", "ann.andersson@example.org");
        Phone.press(Phone.text(199));
    }

    @Test
    public void signUpSignInAndReceiveAMessage() throws Exception {
        signUp("+46700000001", "secret1");
        PasswordResetForm signIn = Phone.waitFor(PasswordResetForm.class);
        assertEquals("+46700000001", ((TextField) signIn.get(0)).getString());
        ((TextField) signIn.get(1)).setString("secret1");
        Phone.press(Phone.text(17));
        Phone.waitFor(SettingsForm.class);
        Phone.press(Phone.text(28));
        ItemList main = Phone.waitFor(ItemList.class);
        assertTrue(main.getString(2), main.getString(2).startsWith("Messages  [0/0]"));
        assertEquals("+46700000001", controller.dataStore.getAccount().email);

        StreamUtil bo = Phone.otherPhone(server.port(), "+46700000002", "Bo");
        Message hello = new Message((short) 0);
        hello.text = "Hello Ann";
        hello.setRecipient("+46700000001");
        bo.send(hello);

        controller.dispatchAction(46);
        ItemListScreen pending = Phone.waitFor(ItemListScreen.class);
        assertEquals("Bo: Hello Ann", pending.getString(0));
        Phone.press(Phone.text(10));
        main = Phone.waitFor(ItemList.class);
        assertTrue(main.getString(2), main.getString(2).startsWith("Messages  [1/1]"));
    }

    @Test
    public void theSignInTakesALongEmailAddress() throws Exception {
        StreamUtil web = new StreamUtil("http://127.0.0.1:" + server.port(), new HttpConnector());
        RegistrationRequest request = new RegistrationRequest();
        request.setUsername("+46700000004");
        request.password = "secret4";
        request.email = "anna.svensson@example.org";
        web.send(request);
        Settings.getInstance().page = null;
        controller.refreshDisplay();
        Phone.fill(Phone.waitFor(PasswordResetForm.class), "anna.svensson@example.org", "secret4");
        Phone.press(Phone.text(17));
        Phone.waitFor(ItemList.class);
        assertEquals("anna.svensson@example.org", controller.dataStore.getAccount().email);
    }

    @Test
    public void aWrongPasswordShowsTheServersError() throws Exception {
        Phone.otherPhone(server.port(), "+46700000003", "Cy");
        controller.refreshDisplay();
        PasswordResetForm signIn = Phone.waitFor(PasswordResetForm.class);
        Phone.fill(signIn, "+46700000003", "wrong12");
        Phone.press(Phone.text(17));
        assertEquals("Wrong password", Phone.dismiss());
    }

    @Test
    public void theSignUpChecksNumberAndPassword() throws Exception {
        controller.show(new SignUpForm());
        SignUpForm signUp = Phone.waitFor(SignUpForm.class);
        Phone.fill(signUp, "0700000001", "secret1");
        Phone.press(Phone.text(199));
        assertEquals(Phone.text(93), Phone.dismiss());
        Phone.fill(Phone.waitFor(SignUpForm.class), "+46700000009", "");
        Phone.press(Phone.text(199));
        assertEquals(Phone.text(35), Phone.dismiss());
        Phone.fill(Phone.waitFor(SignUpForm.class), "+46700000009", "short");
        Phone.press(Phone.text(199));
        assertEquals(Phone.text(36), Phone.dismiss());
    }
}
