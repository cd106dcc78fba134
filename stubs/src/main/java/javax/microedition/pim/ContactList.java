/* Stand-in for the JSR-75 contact list of the phone's address book (see PIM). */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public final class ContactList {
    private final String file;
    private boolean closed;

    ContactList(String file) {
        this.file = file;
    }

    public boolean isSupportedField(int field) {
        return field == Contact.FORMATTED_NAME || field == Contact.TEL;
    }

    public boolean isSupportedAttribute(int field, int attribute) {
        return field == Contact.TEL && attribute == Contact.ATTR_MOBILE;
    }

    public Contact createContact() {
        return new Contact();
    }

    /** The contacts of the file that match template. */
    public Enumeration items(Contact template) throws PIMException {
        if (closed) {
            throw new PIMException("the list is closed");
        }
        Vector found = new Vector();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.split(";");
                if (parts.length < 2 || parts[0].trim().isEmpty()) {
                    continue;
                }
                Contact c = new Contact();
                c.addString(Contact.FORMATTED_NAME, 0, parts[0].trim());
                boolean mobile = parts.length > 2 && parts[2].trim().equalsIgnoreCase("mobile");
                c.addString(Contact.TEL, mobile ? Contact.ATTR_MOBILE : 0, parts[1].trim());
                if (c.matches(template)) {
                    found.addElement(c);
                }
            }
        } catch (IOException e) {
            throw new PIMException(e.getMessage());
        }
        return found.elements();
    }

    public void close() throws PIMException {
        if (closed) {
            throw new PIMException("the list is closed");
        }
        closed = true;
    }
}
