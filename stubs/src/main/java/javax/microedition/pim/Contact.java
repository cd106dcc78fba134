/* Stand-in for a JSR-75 contact of the phone's address book (see PIM). */
package javax.microedition.pim;

import java.util.Vector;

public final class Contact {
    public static final int FORMATTED_NAME = 105;
    public static final int TEL = 115;
    public static final int ATTR_MOBILE = 16;

    private final Vector fields = new Vector();

    public void addString(int field, int attributes, String value) {
        fields.addElement(new Object[] {new Integer(field), new Integer(attributes), value});
    }

    public int countValues(int field) {
        int n = 0;
        for (int i = 0; i < fields.size(); i++) {
            if (fieldOf(i) == field) {
                n++;
            }
        }
        return n;
    }

    public int getAttributes(int field, int index) {
        return ((Integer) value(field, index)[1]).intValue();
    }

    public String getString(int field, int index) {
        return (String) value(field, index)[2];
    }

    private int fieldOf(int i) {
        return ((Integer) ((Object[]) fields.elementAt(i))[0]).intValue();
    }

    private Object[] value(int field, int index) {
        for (int i = 0; i < fields.size(); i++) {
            if (fieldOf(i) == field && index-- == 0) {
                return (Object[]) fields.elementAt(i);
            }
        }
        throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
    }

    /** True when every value of template is matched by one of this contact's: an empty string matches any. */
    boolean matches(Contact template) {
        for (int i = 0; i < template.fields.size(); i++) {
            Object[] t = (Object[]) template.fields.elementAt(i);
            boolean found = false;
            for (int j = 0; j < fields.size() && !found; j++) {
                Object[] v = (Object[]) fields.elementAt(j);
                int attributes = ((Integer) t[1]).intValue();
                found = v[0].equals(t[0]) && (((Integer) v[1]).intValue() & attributes) == attributes
                        && ((String) v[2]).indexOf((String) t[2]) >= 0;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
