package app.ui;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/** A form of labelled lines. */
public class BaseForm extends Form {
    public BaseForm(String title) {
        super(title);
    }

    /** Appends a line labelled with UI string labelId; empty values are left out. */
    public final void appendLabeled(int labelId, String value) {
        if (value != null && !value.equals("")) {
            StringItem item = new StringItem(AppController.getInstance().getString(labelId), value);
            item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
            append(item);
        }
    }

    public final void appendItems(String[] items) {
        for (int i = 0; items != null && i < items.length; i++) {
            append(items[i]);
        }
    }
}
