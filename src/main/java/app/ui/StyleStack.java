package app.ui;

import java.util.Vector;

/** The styles of the open page tags, innermost on top. */
public final class StyleStack {
    private final Vector stack = new Vector();

    public StyleStack() {
        stack.addElement(new Style());
    }

    /** Opens a style that starts as a copy of the current one and returns it. */
    public final Style push() {
        Style s = top().copy();
        stack.addElement(s);
        return s;
    }

    public final void pop() {
        if (stack.size() > 1) {
            stack.removeElementAt(stack.size() - 1);
        }
    }

    public final Style snapshot() {
        return top().copy();
    }

    private Style top() {
        return (Style) stack.lastElement();
    }

    /** Parses "#RRGGBB" or "RRGGBB"; black when unreadable. */
    public static int parseColor(String value) {
        if (value == null) {
            return 0;
        }
        String v = value.trim();
        if (v.startsWith("#")) {
            v = v.substring(1);
        }
        try {
            return Integer.parseInt(v, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
