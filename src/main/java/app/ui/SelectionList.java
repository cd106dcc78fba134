/*
 * Shows a multiple-choice list built from a flat Vector of pairs, using the first element of each
 * pair as the row label. Add collects the whole pair for every checked row and dispatches all of
 * them together. Back and help each dispatch their own fixed action, and help also passes the list
 * itself.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SelectionList extends List implements CommandListener {

    private Command backCommand;
    private Command helpCommand;
    /**
     * Flat pairs: the even index holds the String label and the odd index its value, so row i maps
     * to elements 2i and 2i+1.
     */
    private Vector items = null;
    private Command addSelectedCommand;

    public SelectionList(Vector items) {
        // List(<title>, <list type>)
        super(AppController.getInstance().getString(193), List.MULTIPLE);

        backCommand = new Command(AppController.getInstance().getString(10), Command.BACK, 1);
        addSelectedCommand = new Command(AppController.getInstance().getString(105), Command.SCREEN, 1);
        helpCommand = new Command(AppController.getInstance().getString(41), Command.SCREEN, 2);
        addCommand(helpCommand);
        addCommand(backCommand);
        addCommand(addSelectedCommand);
        setSelectCommand(List.SELECT_COMMAND);

        this.items = items;
        fillList(this.items);

        setCommandListener(this);
    }

    private void fillList(Vector items) {
        deleteAll();
        // Steps by two so only labels become rows, e.g. six elements give three rows; in an
        // odd-length Vector the last element gets no row.
        for (int i = 0; i < items.size(); i = i + 2) {
            append((String) items.elementAt(i), (javax.microedition.lcdui.Image) null);
        }
    }

    @Override
	public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == backCommand || cmd.getCommandType() == Command.BACK) {
            AppController.getInstance().dispatchAction(33);
        } else if (cmd == addSelectedCommand) {
            //Find all selected list elements
            Vector recipientsToAttach = new Vector();
            for (int i = 0; i < this.size(); i++) {
                if (this.isSelected(i)) {
                    // Row i maps back to elements 2i and 2i+1 (row 2 adds elements 4 and 5), so
                    // each label stays next to its value.
                    recipientsToAttach.addElement(items.elementAt(i * 2));
                    recipientsToAttach.addElement(items.elementAt((i * 2) + 1));
                }
            }

            // Nothing is dispatched when no row is checked.
            if (recipientsToAttach.size() > 0) {
                AppController.getInstance().dispatchWithArgs(67, new Object[] { recipientsToAttach });
            }
        } else if (cmd == helpCommand) {
            AppController.getInstance().dispatchWithArgs(50, new Object[] { new Integer(66), new Integer(1), this });
        }
    }
}
