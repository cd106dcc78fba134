package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.PelnoRexServer;

/** The message jobs through the screens: lists and counts, reading, composing and sending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageTest {
    static PelnoRexServer server;
    static AppController controller;
    static StreamUtil bo;

    @BeforeClass
    public static void start() throws Exception {
        server = PelnoRexServer.start(0);
        controller = Phone.start(server.port());
        Phone.signIn(server.port(), "+46701000001");
        bo = Phone.otherPhone(server.port(), "+46701000002", "Bo");
        Message hi = new Message((short) 0);
        hi.text = "Hi Me";
        hi.title = hi.text;
        hi.setRecipient("+46701000001");
        bo.send(hi);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** The texts of the messages that Bo's phone fetches. */
    static String boReceives() throws Exception {
        StringBuilder texts = new StringBuilder();
        MobileMessage[] fetched = bo.fetch(false);
        for (int i = 0; i < fetched.length; i++) {
            if (fetched[i] instanceof Message) {
                texts.append(((Message) fetched[i]).text).append(';');
            }
        }
        return texts.toString();
    }

    static ComposeForm newMessage(String text) throws Exception {
        controller.dispatchAction(33);
        Phone.select(Phone.waitFor(ItemList.class), Phone.text(6));
        ComposeForm form = Phone.waitFor(ComposeForm.class);
        ((TextField) form.get(0)).setString(text);
        return form;
    }

    static TextField field(ComposeForm form, String label) {
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField && item.getLabel().startsWith(label)) {
                return (TextField) item;
            }
        }
        throw new AssertionError("no field " + label);
    }

    @Test
    public void a_readAMessageAndReplyToItsSender() throws Exception {
        controller.dispatchAction(46);
        List pending = Phone.waitFor(ItemListScreen.class);
        assertEquals("Bo: Hi Me", pending.getString(0));
        Phone.press(Phone.text(10));
        ItemList main = Phone.waitFor(ItemList.class);
        assertTrue(main.getString(2), main.getString(2).startsWith("Messages  [1/1]"));

        Phone.select(main, "Messages");
        Phone.select(Phone.waitFor(ItemListScreen.class), Phone.text(78));
        Phone.select(Phone.waitFor(ItemListScreen.class), "Bo: Hi Me");
        OfferForm read = Phone.waitFor(OfferForm.class);
        assertEquals("Bo", ((javax.microedition.lcdui.StringItem) read.get(1)).getText());
        assertEquals(Phone.text(70), read.get(2).getLabel());
        assertEquals("Hi Me", ((javax.microedition.lcdui.StringItem) read.get(2)).getText());
        Message stored = (Message) controller.dataStore.findOutbound(controller.dataStore.findSetting(2)).elementAt(0);
        assertEquals("read now", 0, controller.dataStore.getItem(stored.primaryKey).messageState);

        Phone.press(Phone.text(141));
        ComposeForm reply = Phone.waitFor(ComposeForm.class);
        assertEquals(Phone.text(144) + " Bo", reply.getTitle());
        field(reply, Phone.text(70)).setString("Hello Bo");
        Phone.press(Phone.text(54));
        Phone.waitFor(ItemListScreen.class);
        assertEquals("Hello Bo;", boReceives());
        Phone.press(Phone.text(10));
        Phone.press(Phone.waitFor(ItemListScreen.class), Phone.text(10));
        main = Phone.waitFor(ItemList.class);
        assertTrue(main.getString(2), main.getString(2).startsWith("Messages  [0/1]"));
    }

    @Test
    public void b_sendToANumberAfterABadOneIsRefused() throws Exception {
        ComposeForm form = newMessage("By number");
        Phone.press(Phone.text(161));
        TextField to = field(form, Phone.text(49));
        to.setString("0701");
        Phone.press(form, Phone.text(54));
        assertEquals(Phone.text(93), Phone.dismiss());
        to.setString("+46701000002");
        Phone.press(form, Phone.text(54));
        Phone.waitFor(ItemListScreen.class);
        assertEquals("By number;", boReceives());
    }

    @Test
    public void c_anEmptyMessageIsRefused() throws Exception {
        newMessage("");
        Phone.press(Phone.text(126));
        assertEquals(Phone.text(92), Phone.dismiss());
    }

    @Test
    public void d_aDraftIsSavedAndSentLater() throws Exception {
        newMessage("Later");
        Phone.press(Phone.text(96));
        ItemList main = Phone.waitFor(ItemList.class);
        Phone.select(main, "Messages");
        Phone.select(Phone.waitFor(ItemListScreen.class), Phone.text(79));
        Phone.select(Phone.waitFor(ItemListScreen.class), "Later");
        ComposeForm draft = Phone.waitFor(ComposeForm.class);
        assertEquals("Later", field(draft, Phone.text(70)).getString());
        Phone.press(Phone.text(179));
        Phone.select(Phone.waitFor(ItemListScreen2.class), "Bo");
        Phone.waitFor(ItemListScreen.class);
        assertEquals("Later;", boReceives());
    }

    @Test
    public void e_forwardToSeveralContactsAndToNumbers() throws Exception {
        newMessage("To all");
        Phone.press(Phone.text(177));
        ItemListScreen2 contacts = Phone.waitFor(ItemListScreen2.class);
        contacts.setSelectedIndex(0, true);
        Phone.press(Phone.text(54));
        Phone.waitFor(ItemListScreen.class);
        assertEquals("To all;", boReceives());

        controller.dispatchAction(10);
        Phone.press(Phone.waitFor(ItemListScreen2.class), Phone.text(33));
        ComposeForm numbers = Phone.waitFor(ComposeForm.class);
        ((TextField) numbers.get(0)).setString("CC");
        field(numbers, Phone.text(49) + "(").setString("+46701000002");
        Phone.press(Phone.text(54));
        Phone.waitFor(ItemListScreen.class);
        assertEquals("CC;", boReceives());
    }

    @Test
    public void g_aReplyGoesToItsSenderAfterANewMessageWasLeft() throws Exception {
        controller.dispatchAction(33);
        Phone.select(Phone.waitFor(ItemList.class), "Messages");
        Phone.press(Phone.waitFor(ItemListScreen.class), Phone.text(6));
        ComposeForm left = Phone.waitFor(ComposeForm.class);
        Phone.press(left, Phone.text(10));
        Phone.next(ItemListScreen.class, left);
        controller.dispatchAction(33);
        Phone.select(Phone.waitFor(ItemList.class), "Messages");
        Phone.select(Phone.waitFor(ItemListScreen.class), Phone.text(78));
        Phone.select(Phone.waitFor(ItemListScreen.class), "Bo: Hi Me");
        Phone.press(Phone.waitFor(OfferForm.class), Phone.text(141));
        field(Phone.waitFor(ComposeForm.class), Phone.text(70)).setString("Again Bo");
        Phone.press(Phone.text(54));
        Phone.waitFor(ItemListScreen.class);
        assertEquals("Again Bo;", boReceives());
    }

    @Test
    public void f_anIncomingImageOpensFromTheConversation() throws Exception {
        Message photo = new Message((short) 0);
        photo.text = "Look";
        photo.title = photo.text;
        photo.setPrimaryData(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/sample/camera.png")));
        photo.setRecipient("+46701000001");
        bo.send(photo);
        controller.dispatchAction(46);
        Phone.select(Phone.waitFor(ItemListScreen.class), "Bo: Look");
        Phone.press(Phone.waitFor(OfferForm.class), Phone.text(141));
        ComposeForm conversation = Phone.waitFor(ComposeForm.class);
        java.lang.reflect.Field open = ComposeForm.class.getDeclaredField("openImageCommand");
        open.setAccessible(true);
        for (int i = 0; i < conversation.size(); i++) {
            if (conversation.get(i) instanceof javax.microedition.lcdui.ImageItem
                    && ((javax.microedition.lcdui.ImageItem) conversation.get(i)).getAltText() != null) {
                conversation.commandAction((javax.microedition.lcdui.Command) open.get(conversation), conversation.get(i));
                break;
            }
        }
        OfferForm image = Phone.waitFor(OfferForm.class);
        boolean shown = false;
        for (int i = 0; i < image.size(); i++) {
            shown |= image.get(i) instanceof javax.microedition.lcdui.ImageItem
                    && ((javax.microedition.lcdui.ImageItem) image.get(i)).getImage().getWidth() == 32;
        }
        assertTrue("the photo is shown", shown);
        Phone.press(Phone.text(10));
        assertEquals(conversation, Phone.next(ComposeForm.class, image));
    }
}
