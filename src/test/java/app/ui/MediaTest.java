package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.PelnoRexServer;

/** Photo, voice and file attachments sent to a contact, and a received file saved into a folder. */
public class MediaTest {
    static PelnoRexServer server;
    static AppController controller;
    static StreamUtil bo;
    static File folder;
    static byte[] photo;

    @BeforeClass
    public static void start() throws Exception {
        server = PelnoRexServer.start(0);
        controller = Phone.start(server.port(), "file");
        folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
        folder.mkdirs();
        Files.write(new File(folder, "note.txt").toPath(), "a note".getBytes("UTF-8"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        photo = png.toByteArray();
        File camera = File.createTempFile("camera", ".png");
        Files.write(camera.toPath(), photo);
        System.setProperty("camera.image", camera.getPath());
        File sound = File.createTempFile("voice", ".amr");
        Files.write(sound.toPath(), "#!AMR voice".getBytes("UTF-8"));
        System.setProperty("microphone.sound", sound.getPath());
        Phone.signIn(server.port(), "+46702000001");
        bo = Phone.otherPhone(server.port(), "+46702000002", "Bo");
        Message hi = new Message((short) 0);
        hi.setRecipient("+46702000001");
        bo.send(hi);
        controller.dispatchAction(46);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Starts a message and chooses the attach command's row. */
    static void attach(String row) throws Exception {
        controller.dispatchAction(33);
        Phone.select(Phone.waitFor(ItemList.class), Phone.text(6));
        ((TextField) Phone.waitFor(ComposeForm.class).get(0)).setString("With " + row);
        Phone.press(Phone.text(227));
        Phone.select(Phone.waitFor(List.class), row);
    }

    /** Sends the composed message to Bo and returns what Bo's phone receives. */
    static Message sendToBo() throws Exception {
        Phone.press(Phone.waitFor(ComposeForm.class), Phone.text(126));
        Phone.select(Phone.waitFor(ItemListScreen2.class), "Bo");
        Phone.waitFor(ItemListScreen.class);
        MobileMessage[] fetched = bo.fetch(false);
        for (int i = 0; i < fetched.length; i++) {
            if (fetched[i] instanceof Message) {
                return (Message) fetched[i];
            }
        }
        throw new AssertionError("Bo received nothing");
    }

    @Test
    public void aPhotoIsSent() throws Exception {
        attach(Phone.text(95));
        Phone.press(Phone.waitFor(CameraForm.class), Phone.text(96));
        assertArrayEquals(photo, sendToBo().primaryData);
    }

    @Test
    public void aVoiceMessageIsSent() throws Exception {
        attach(Phone.text(168));
        AudioRecordForm recorder = Phone.waitFor(AudioRecordForm.class);
        Phone.press(Phone.text(170));
        for (int i = 0; i < 100 && !Phone.commands(recorder).toString().contains(Phone.text(171)); i++) {
            Thread.sleep(20);
        }
        Phone.press(recorder, Phone.text(171));
        Message received = sendToBo();
        assertEquals("#!AMR voice", new String(received.secondaryData, "UTF-8"));
        assertEquals("the clip is a file to save", "voice.amr", received.attachment.name);
    }

    @Test
    public void aReceivedPhotoShowsEachTimeItIsOpened() throws Exception {
        Message look = new Message((short) 0);
        look.text = "Look";
        look.setPrimaryData(photo);
        look.setRecipient("+46702000001");
        bo.send(look);
        controller.dispatchAction(46);
        for (int opened = 0; opened < 2; opened++) {
            Phone.select(Phone.waitFor(ItemListScreen.class), "Bo: Look");
            OfferForm read = Phone.waitFor(OfferForm.class);
            boolean shown = false;
            for (int i = 0; i < read.size(); i++) {
                shown |= read.get(i) instanceof javax.microedition.lcdui.ImageItem
                        && ((javax.microedition.lcdui.ImageItem) read.get(i)).getImage().getWidth() == 4;
            }
            assertTrue("the photo is shown at opening " + (opened + 1), shown);
            Phone.press(read, Phone.text(10));
        }
    }

    @Test
    public void aFileFromAFolderIsSent() throws Exception {
        attach(Phone.text(216));
        Phone.choose(Phone.waitFor(FileBrowser.class), "c/", Phone.text(221));
        Thread.sleep(200);
        Phone.choose(Phone.waitFor(FileBrowser.class), "note.txt", Phone.text(221));
        Message received = sendToBo();
        assertEquals("note.txt", received.attachment.name);
        assertEquals("a note", new String(received.secondaryData, "UTF-8"));
    }

    /** Chooses Save here in the file browser, in the phone's folder c/, and names the file. */
    static void saveAs(String name) throws Exception {
        Thread.sleep(200);
        if (Phone.waitFor(FileBrowser.class).getTitle().equals("/")) {
            Phone.choose(Phone.waitFor(FileBrowser.class), "c/", Phone.text(221));
            Thread.sleep(200);
        }
        Phone.press(Phone.waitFor(FileBrowser.class), Phone.text(222));
        Form form = Phone.waitFor(Form.class);
        Phone.fill(form, name);
        Phone.press(form, Phone.text(113));
    }

    @Test
    public void aDownloadLandsInTheMessage() throws Exception {
        server.putFile("song.amr", "#!AMR song".getBytes("UTF-8"), "audio/amr");
        Message song = new Message((short) 0);
        song.text = "a song";
        song.downloadUrl = "http://127.0.0.1:" + server.port() + "/files/song.amr";
        song.setRecipient("+46702000001");
        bo.send(song);
        controller.dispatchAction(46);
        Phone.select(Phone.waitFor(ItemListScreen.class), "Bo: a song");
        OfferForm read = Phone.waitFor(OfferForm.class);
        Phone.press(read, Phone.text(175));
        Message stored = null;
        for (int i = 0; i < 100 && (stored == null || stored.secondaryData == null); i++) {
            Thread.sleep(20);
            stored = (Message) controller.dataStore.getItem(((Message) controller.dataStore.findOutbound(
                    controller.dataStore.findSetting(2)).firstElement()).primaryKey);
        }
        assertEquals("#!AMR song", new String(stored.secondaryData, "UTF-8"));
    }

    @Test
    public void aListIsExported() throws Exception {
        controller.dispatchAction(33);
        Phone.select(Phone.waitFor(ItemList.class), "Messages");
        Phone.select(Phone.waitFor(ItemListScreen.class), Phone.text(79));
        ItemListScreen sent = Phone.waitFor(ItemListScreen.class);
        Phone.press(sent, Phone.text(189));
        saveAs("sent.txt");
        Phone.next(ItemListScreen.class, Phone.current());
        String exported = new String(Files.readAllBytes(new File(folder, "sent.txt").toPath()), "UTF-8");
        assertEquals(sent.size(), exported.split("\n").length);
    }

    @Test
    public void aReceivedFileIsSavedIntoAFolder() throws Exception {
        Message file = new Message((short) 0);
        file.text = "the report";
        file.attachment = new FileRecord((byte) 2);
        file.attachment.name = "report.txt";
        file.attachment.size = 6;
        file.setSecondaryData("report".getBytes("UTF-8"));
        file.setRecipient("+46702000001");
        bo.send(file);
        controller.dispatchAction(46);
        Phone.select(Phone.waitFor(ItemListScreen.class), "Bo: the report");
        Phone.press(Phone.waitFor(OfferForm.class), Phone.text(220));
        saveAs("");
        assertEquals(Phone.text(218), Phone.dismiss());
        saveAs("saved.txt");
        Phone.waitFor(OfferForm.class);
        assertEquals("report", new String(Files.readAllBytes(new File(folder, "saved.txt").toPath()), "UTF-8"));
    }
}
