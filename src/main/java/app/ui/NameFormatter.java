package app.ui;

import java.util.Vector;

/**
 * Labels and orders contacts as the platform info says: kind 6 shows the
 * nickname, any other kind the first and last name where known; sub-kind 0
 * orders by label, sub-kind 1 puts the online and busy contacts first.
 */
public final class NameFormatter {
    private final byte kind;
    private final byte subKind;

    public NameFormatter(byte kind, byte subKind) {
        this.kind = kind;
        this.subKind = subKind;
    }

    public final String format(Node node) {
        String full = ((node.firstName == null ? "" : node.firstName) + " "
                + (node.lastName == null ? "" : node.lastName)).trim();
        if (kind != 6 && full.length() > 0) {
            return full;
        }
        return (node.name == null || node.name.equals("")) ? full : node.name;
    }

    /** Returns a new list with the nodes of list in order. */
    public final Vector sort(Vector list, boolean ascending) {
        Vector sorted = new Vector(list.size());
        for (int i = 0; i < list.size(); i++) {
            Node n = (Node) list.elementAt(i);
            int at = sorted.size();
            while (at > 0 && compare((Node) sorted.elementAt(at - 1), n) * (ascending ? 1 : -1) > 0) {
                at--;
            }
            sorted.insertElementAt(n, at);
        }
        return sorted;
    }

    private int compare(Node a, Node b) {
        if (subKind == 1 && (a.state == 0) != (b.state == 0)) {
            return (a.state == 0) ? 1 : -1;
        }
        return format(a).toLowerCase().compareTo(format(b).toLowerCase());
    }
}
