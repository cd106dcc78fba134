package app.ui;

import javax.microedition.lcdui.TextField;

public final class ItemListBuilder {
    private ItemListBuilder() {
    }

    /** A phone number starts with "+" or "00", has at least 8 characters and only digits after the "+". */
    public static boolean isPhoneNumber(TextField field) {
        String s = (field == null) ? null : field.getString();
        if (s == null || s.length() < 8 || !(s.startsWith("+") || s.startsWith("00"))) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
