/*
 * Reads the device address book and collects, for each contact that has both a name and a suitable
 * mobile number, the name followed by that number in one flat Vector. readContacts opens the
 * contact list and checks that the fields and attribute it needs are supported. It then matches
 * contacts against a template and closes the list before returning or after a setup failure.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public final class ContactReader {
    // Returns name and mobile number pairs, one after the other
    public static Vector readContacts() throws StorageException {
        PIM pim = PIM.getInstance();
        ContactList contacts = null;
        Enumeration list = null;
        Vector entries = new Vector();
        try {
            contacts = (ContactList) pim.openPIMList(1, 1);
            if (contacts != null) {
                // Any unsupported field or attribute aborts with code 12; the catch just below
                // closes the list and rethrows code 12.
                if (!contacts.isSupportedField(105) || !contacts.isSupportedField(115) || !contacts.isSupportedAttribute(115, 16)) {
                    throw new StorageException((byte) 12);
                }
                // items is given a template contact holding an empty string at field 115 with
                // attribute 16, and the loop below walks its matches.
                Contact contact = contacts.createContact();
                contact.addString(115, 16, "");
                list = contacts.items(contact);
            }
        } catch (Exception ex) {
            close(contacts);
            throw new StorageException((byte) 12);
        }
        while (list != null && list.hasMoreElements()) {
            Contact item = (Contact) list.nextElement();
            String mobile = null;
            String number = null;
            String name = null;
            // Values without the mobile attribute bit are skipped; a seven-character mobile value
            // is taken, while a six-character one is passed over in favour of a later value.
            int size = item.countValues(115);
            // first mobile number longer than six characters
            for (int i = 0; i < size; i++) {
                String value;
                if ((Contact.ATTR_MOBILE & item.getAttributes(115, i)) > 0 && (value = item.getString(115, i)) != null && value.length() > 6) {
                    mobile = value;
                    break;
                }
            }
            if (mobile != null) {
                number = mobile;
            }
            int size2 = item.countValues(105);
            // Only the first value of field 105 is used as the name.
            if (size2 >= 1) {
                name = item.getString(105, 0);
                AppController.getInstance();
                new StringBuffer().append("formatted name value=").append(name).toString();
            }
            // Contacts missing either part are dropped, so the Vector has even size, with each
            // name at an even index and its number right after it.
            if (!(number == null || name == null)) {
                entries.addElement(name);
                entries.addElement(number);
            }
        }
        close(contacts);
        return entries;
    }

    /**
     * Errors while closing are swallowed, and a null list is ignored.
     */
    private static void close(ContactList contacts) {
        try {
            if (contacts != null) {
                contacts.close();
            }
        } catch (Exception e) {
        }
    }
}
