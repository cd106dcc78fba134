/*
 * Builds a form that shows the app's vendor and version above a centred icon. The vendor and
 * version are read from the MIDlet's descriptor attributes. Its single back command hands control
 * to the shared controller by dispatching action 2.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class AboutForm extends Form implements CommandListener {
    private final Command closeCommand;

    public AboutForm() {
        super(AppController.getInstance().getString(158));

        ImageItem icon = new ImageItem("", AppController.getInstance()
                .getIcon((byte) 0), Item.LAYOUT_CENTER, null);

        // Centred with a line break after it, so the icon sits on its own row below the two text
        // rows appended before it.
        icon.setLayout(ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER);

        // The label comes from the controller's string table and the value from the MIDlet-Vendor
        // attribute; getAppProperty returns null when that attribute is absent.
        final Item vendor = new StringItem(AppController.getInstance()
                .getString(159), ((MIDlet) AppController.getInstance().midlet)
                .getAppProperty("MIDlet-Vendor"));
        final Item version = new StringItem(AppController.getInstance()
                .getString(160), ((MIDlet) AppController.getInstance().midlet)
                .getAppProperty("MIDlet-Version"));

        vendor.setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_AFTER);
        version.setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_AFTER);

        append(vendor);
        append(version);
        append(icon);

        closeCommand = new Command(AppController.getInstance().getString(10),
                Command.BACK, 1);
        addCommand(closeCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Any command of BACK type triggers the same action, so a back command added elsewhere to
        // this form acts like the close command.
        if (command == closeCommand || command.getCommandType() == Command.BACK)
            AppController.getInstance().dispatchAction(2);
    }
}
