package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.server.PelnoRexServer;

/** The menu, settings across a restart, help pages, the rich view, about, errors and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static PelnoRexServer server;
    static AppController controller;

    @BeforeClass
    public static void start() throws Exception {
        server = PelnoRexServer.start(0);
        controller = Phone.start(server.port(), "file");
        Phone.signIn(server.port(), "+46704000001");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static MainMenu menu() throws Exception {
        controller.dispatchAction(33);
        Phone.select(Phone.waitFor(ItemList.class), Phone.text(4));
        return Phone.waitFor(MainMenu.class);
    }

    /** Paints a page as the screen would, which focuses its link and offers the link's command. */
    static Command paintedLink(BrowserCanvas page) throws Exception {
        page.paint(Image.createImage(page.getWidth(), page.getHeight()).getGraphics());
        for (Object c : Phone.commands(page)) {
            if (((Command) c).getCommandType() == Command.ITEM) {
                return (Command) c;
            }
        }
        throw new AssertionError("no link on " + page.getTitle());
    }

    @Test
    public void a_theMenuItemsOpenTheirScreens() throws Exception {
        MainMenu menu = menu();
        assertEquals("no debug item", 4, menu.size());
        Phone.select(menu, Phone.text(158));
        AboutForm about = Phone.waitFor(AboutForm.class);
        assertEquals("PelnoRex", ((StringItem) about.get(0)).getText());
        assertEquals("1.0", ((StringItem) about.get(1)).getText());
        Phone.press(Phone.text(10));
        Phone.select(Phone.next(MainMenu.class, about), Phone.text(12));
        Phone.press(Phone.waitFor(OptionsMenu.class), Phone.text(10));
        Phone.press(Phone.waitFor(ItemList.class), Phone.text(41));
        assertEquals("Signing in", Phone.waitFor(OptionsMenu.ChoiceList.class).getString(0));
        Phone.press(Phone.text(10));
        Phone.select(Phone.waitFor(ItemList.class), Phone.text(3));
        ItemListScreen2 none = Phone.waitFor(ItemListScreen2.class);
        assertEquals(Phone.text(125), none.getTitle());
        Phone.press(none, Phone.text(105));
        Phone.waitFor(ComposeForm.class);
        Phone.select(menu(), Phone.text(57));
        Phone.waitFor(ItemList.class);
    }

    @Test
    public void b_settingsAreSavedAndSurviveARestart() throws Exception {
        Phone.select(menu(), Phone.text(11));
        SettingsForm settings = Phone.waitFor(SettingsForm.class);
        ((javax.microedition.lcdui.ChoiceGroup) settings.get(0)).setSelectedIndex(0, true);
        Phone.press(Phone.text(28));
        Phone.press(Phone.waitFor(ItemList.class), "Exit");
        controller = Phone.start(server.port(), "file");
        Phone.waitFor(ItemList.class);
        assertTrue(Settings.getInstance().platformInfo.flagged);
        controller.dispatchAction(7);
        assertTrue(((javax.microedition.lcdui.ChoiceGroup) Phone.waitFor(SettingsForm.class).get(0)).isSelected(0));
        assertEquals("the account is intact after the exit", "+46704000001", controller.dataStore.getAccount().email);
    }

    @Test
    public void c_aHelpPageIsReadAndItsLinksFollowed() throws Exception {
        controller.dispatchAction(3);
        Phone.select(Phone.waitFor(OptionsMenu.class), controller.getCatalogString(10));
        List chapter = Phone.waitFor(OptionsMenu.ChoiceList.class);
        assertEquals("Signing in", chapter.getString(0));
        Phone.select(chapter, "Signing in");
        BrowserCanvas page = Phone.waitFor(BrowserCanvas.class);
        assertEquals("Signing in", page.getTitle());
        page.commandAction(paintedLink(page), page);
        BrowserCanvas next = Phone.next(BrowserCanvas.class, page);
        assertEquals("The main list", next.getTitle());
        Phone.press(next, Phone.text(10));
        assertEquals("back to the page it came from", page, Phone.next(BrowserCanvas.class, next));
    }

    @Test
    public void d_aRichMessageOpensInTheRichView() throws Exception {
        server.putFile("pic.png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/sample/camera.png")), "image/png");
        server.publish("<title>News</title><img src=\"http://127.0.0.1:" + server.port() + "/files/pic.png\">"
                + "<p>Read <a href=\"help://42/1\">numbers</a></p>");
        controller.dispatchAction(46);
        Phone.select(Phone.waitFor(ItemListScreen.class), "PelnoRex: News");
        BrowserCanvas rich = Phone.waitFor(BrowserCanvas.class);
        assertTrue(rich.getTitle(), rich.getTitle().endsWith(" Messages"));
        java.lang.reflect.Field elements = BrowserCanvas.class.getDeclaredField("elements");
        elements.setAccessible(true);
        ImageField image = (ImageField) ((java.util.Vector<?>) elements.get(rich)).elementAt(0);
        for (int i = 0; i < 100 && image.image.getWidth() != 32; i++) {
            Thread.sleep(20);
        }
        assertEquals("the http image is loaded", 32, image.image.getWidth());
        Phone.press(rich, Phone.text(10));
        Phone.press(Phone.next(ItemListScreen.class, rich), Phone.text(10));
        ItemList main = Phone.waitFor(ItemList.class);
        assertTrue("the post is counted in its entry: " + main.getString(2), main.getString(2).startsWith("Messages  [0/1]"));
        Phone.select(main, "Messages");
        Phone.select(Phone.waitFor(ItemListScreen.class), Phone.text(78));
        List inbox = Phone.next(ItemListScreen.class, main);
        assertTrue("listed after the new-messages list: " + inbox.getString(0), inbox.getString(0).endsWith("News"));
        Phone.select(inbox, inbox.getString(0));
        rich = Phone.waitFor(BrowserCanvas.class);
        rich.commandAction(paintedLink(rich), rich);
        assertEquals("Sending to numbers", Phone.next(BrowserCanvas.class, rich).getTitle());
        Phone.press(rich, Phone.text(141));
        assertEquals("the reply goes to the operator", "PelnoRex", Phone.waitFor(ComposeForm.class).node.name);
    }

    @Test
    public void g_aPostKeepsItsTextAfterAnEmptyLinkAndAnUnknownImageAndLeadsBack() throws Exception {
        server.publish("<title>Plain</title><a href=\"help://22/1\"></a>After<br><center><img src=\"pic.png\"></center>End");
        controller.dispatchAction(46);
        Phone.select(Phone.waitFor(ItemListScreen.class), "PelnoRex: Plain");
        BrowserCanvas page = Phone.waitFor(BrowserCanvas.class);
        java.lang.reflect.Field elements = BrowserCanvas.class.getDeclaredField("elements");
        elements.setAccessible(true);
        StringBuilder texts = new StringBuilder();
        for (Object element : (java.util.Vector<?>) elements.get(page)) {
            if (element instanceof TextItem) {
                texts.append(((TextItem) element).text).append(';');
            }
        }
        assertEquals("After;End;", texts.toString());

        java.lang.reflect.Field post = BrowserCanvas.class.getDeclaredField("pageInfo");
        post.setAccessible(true);
        BrowserCanvas noEntry = new BrowserCanvas((MultimediaMessage) post.get(page), null);
        Phone.waitFor(BrowserCanvas.class);
        Phone.press(noEntry, Phone.text(10));
        Phone.next(ItemList.class, noEntry);
    }

    @Test
    public void f_textWrapsWithinTheWidth() throws Exception {
        String text = "Mobispine wraps the words of a page at spaces within the width of the screen";
        TextItem item = new TextItem(new Style(), text);
        item.setPosition(new Position(1, 0), 80, 300);
        StringBuilder joined = new StringBuilder();
        for (Object line : item.lines) {
            assertTrue(line + " is too wide", item.font.stringWidth((String) line) <= 80);
            joined.append(joined.length() > 0 ? " " : "").append(line);
        }
        assertTrue(item.lines.size() > 2);
        assertEquals(text, joined.toString());
    }

    @Test
    public void e_aConnectionErrorLeadsBackToTheSignIn() throws Exception {
        controller.dispatchAction(33);
        Phone.waitFor(ItemList.class);
        controller.showConnectionError(2);
        Phone.press(Phone.waitFor(javax.microedition.lcdui.Form.class), Phone.text(113));
        PasswordResetForm signIn = Phone.waitFor(PasswordResetForm.class);
        assertEquals("+46704000001", ((javax.microedition.lcdui.TextField) signIn.get(0)).getString());
    }
}
