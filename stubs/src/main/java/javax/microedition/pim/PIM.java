/*
 * Stand-in for the phone's JSR-75 PIM address book, which MicroEmulator lacks.
 * The address book is the text file named by the system property
 * "pim.contacts" (one contact a line: name;number[;mobile]); without it the
 * phone has no address book and openPIMList fails.
 */
package javax.microedition.pim;

public final class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    private PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    public ContactList openPIMList(int listType, int mode) throws PIMException {
        String file = System.getProperty("pim.contacts");
        if (listType != CONTACT_LIST || mode != READ_ONLY || file == null) {
            throw new PIMException("no address book");
        }
        return new ContactList(file);
    }
}
