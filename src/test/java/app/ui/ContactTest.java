package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.PelnoRexServer;

/** The contact list with presence, its order, contact details, and phone-contact import. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactTest {
    static PelnoRexServer server;
    static AppController controller;
    static StreamUtil bo;

    @BeforeClass
    public static void start() throws Exception {
        server = PelnoRexServer.start(0);
        controller = Phone.start(server.port());
        Phone.signIn(server.port(), "+46703000001");
        bo = Phone.otherPhone(server.port(), "+46703000002", "Bo");
        StreamUtil al = Phone.otherPhone(server.port(), "+46703000003", "Al");
        RegistrationRequest ace = new RegistrationRequest();
        ace.setUsername("+46703000004");
        ace.password = "secret4";
        ace.nickname = "Ace";
        ace.referenceId = Settings.getInstance().page.userId;
        bo.send(ace);
        Message hi = new Message((short) 0);
        hi.setRecipient("+46703000001");
        bo.send(hi);
        al.send(hi);
        controller.dispatchAction(46);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static String[] rows(List list) {
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getString(i);
        }
        return rows;
    }

    @Test
    public void a_theContactsShowWithPresenceAndSortOnlineFirst() throws Exception {
        controller.dispatchAction(10);
        ItemListScreen2 list = Phone.waitFor(ItemListScreen2.class);
        assertEquals("[Ace, Al, Bo]", java.util.Arrays.toString(rows(list)));
        assertSame(controller.getIcon((byte) 14), list.getImage(0));
        assertSame(controller.getIcon((byte) 13), list.getImage(2));

        Phone.press(Phone.text(180));
        list = Phone.next(ItemListScreen2.class, list);
        assertEquals("[Al, Bo, Ace]", java.util.Arrays.toString(rows(list)));

        PresenceInfo busy = new PresenceInfo();
        busy.contactId = 2;
        busy.presence = 2;
        PresenceInfo online = new PresenceInfo();
        online.contactId = 4;
        online.presence = 1;
        list.refresh(new PresenceInfo[] {busy, online}, false);
        assertEquals("moved in place", "[Ace, Bo, Al]", java.util.Arrays.toString(rows(list)));
        assertSame(controller.getIcon((byte) 12), list.getImage(1));
        assertSame(controller.getIcon((byte) 14), list.getImage(2));
        Phone.press(Phone.text(180));
        Phone.next(ItemListScreen2.class, list);
    }

    @Test
    public void b_aContactIsOpenedCalledAndDeleted() throws Exception {
        controller.dispatchAction(10);
        Phone.select(Phone.waitFor(ItemListScreen2.class), "Bo");
        ContactForm contact = Phone.waitFor(ContactForm.class);
        assertEquals(Phone.text(49), contact.get(1).getLabel());
        assertEquals("+46703000002", ((javax.microedition.lcdui.StringItem) contact.get(1)).getText());
        Phone.press(Phone.text(72));
        Phone.press(contact, Phone.text(45));
        ItemListScreen2 list = Phone.waitFor(ItemListScreen2.class);
        assertEquals("[Ace, Al]", java.util.Arrays.toString(rows(list)));
        assertEquals(null, controller.dataStore.getSetting(2, true));
        boolean dropped = false;
        for (MobileMessage m : bo.fetch(false)) {
            dropped |= m instanceof VariantRecord && ((VariantRecord) m).type == 2;
        }
        assertEquals("the server dropped it for Bo too", true, dropped);
    }

    @Test
    public void c_phoneContactsAreImportedAsRecipients() throws Exception {
        controller.dispatchAction(66);
        assertEquals("This phone has no address book, camera or microphone that Mobispine can use", Phone.dismiss());

        StreamUtil dan = Phone.otherPhone(server.port(), "0046703000009", "Dan"); // the book writes "+"
        File book = File.createTempFile("contacts", ".txt");
        Files.write(book.toPath(), "Dan;+46703000009;mobile\nEve;+46703000008\n".getBytes("UTF-8"));
        System.setProperty("pim.contacts", book.getPath());
        controller.dispatchAction(10);
        Phone.press(Phone.waitFor(ItemListScreen2.class), Phone.text(192));
        SelectionList phoneBook = Phone.waitFor(SelectionList.class);
        assertEquals("only those with a mobile number", "[Dan]", java.util.Arrays.toString(rows(phoneBook)));
        phoneBook.setSelectedIndex(0, true);
        Phone.press(Phone.text(105));
        ComposeForm form = Phone.waitFor(ComposeForm.class);
        assertEquals("+46703000009", ((TextField) form.get(1)).getString());
        ((TextField) form.get(0)).setString("From the phone book");
        Phone.press(Phone.text(54));
        Phone.waitFor(ItemListScreen.class);
        Vector<String> texts = new Vector<String>();
        for (MobileMessage m : dan.fetch(false)) {
            if (m instanceof Message) {
                texts.add(((Message) m).text);
            }
        }
        assertEquals("[From the phone book]", texts.toString());
    }

    @Test
    public void e_aContactRequestIsReadAndAnswered() throws Exception {
        controller.dispatchAction(33);
        Phone.select(Phone.waitFor(ItemList.class), "Messages");
        Phone.select(Phone.waitFor(ItemListScreen.class), Phone.text(77) + "  [1/1]");
        Phone.select(Phone.waitFor(ItemListScreen.class), "Ace");
        ItemDetailScreen request = Phone.waitFor(ItemDetailScreen.class);
        assertEquals("Ace " + Phone.text(111), ((javax.microedition.lcdui.StringItem) request.get(0)).getText());
        Phone.press(Phone.text(113));
        Phone.next(ItemList.class, request);
        assertEquals(1, server.answers().size());
        assertEquals(0, controller.dataStore.getGroupedItems().size());
    }

    @Test
    public void d_namesFollowThePlatformInfo() {
        Node n = new Node();
        n.name = "bo";
        n.firstName = "Bo";
        n.lastName = "Berg";
        assertEquals("bo", new NameFormatter((byte) 6, (byte) 0).format(n));
        assertEquals("Bo Berg", new NameFormatter((byte) 1, (byte) 0).format(n));
        n.firstName = "";
        n.lastName = "";
        assertEquals("no full name falls back to the nickname", "bo", new NameFormatter((byte) 1, (byte) 0).format(n));
    }
}
