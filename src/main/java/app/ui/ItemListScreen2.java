/*
 * Shows nodes as list rows with presence icons and keeps them in the profile's sort order as
 * presence updates arrive. Row indexes are used directly as indexes into entries. A full reload
 * rebuilds every row from the sorted vector. An incremental refresh copies presence into the
 * nodes, re-sorts, moves only the rows that changed place and then fixes the icons. update also
 * rebuilds the command set from whether a parent message is attached and whether the screen is
 * locked, and each command dispatches to the controller with the chosen node, the parent or the
 * ids of the checked rows.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ItemListScreen2 extends List implements CommandListener {
  /**
   * Vector of Node whose order matches the rows; resort and reloadItems replace it with the
   * profile's sorted result.
   */
  private Vector entries = null;
  /**
   * Message the screen works for. Null means plain browsing, which changes the command set, the
   * back target and the select action.
   */
  private MobileMessage parent;

  private Command shareCommand;

  public Command toNumberCommand;
  public Command toNumbersCommand;
  private Command sendCommand;
  private Command callCommand;
  public Command backCommand;
  /**
   * Together with a null parent, this picks the browsing command set in update and the help topic
   * in commandAction.
   */
  public boolean locked = true;
  /**
   * True for a MULTIPLE list. Check marks are cleared on update, selectedRow prefers checked rows,
   * and Send collects every checked row.
   */
  private boolean multiSelect = false;

  private Command pimCommand;
  private Command sortCommand;
  private Command helpCommand;

  public ItemListScreen2(final int type, final Vector entries) {
    super(AppController.getInstance().getString(3), type);
    if (type == List.MULTIPLE) {
      multiSelect = true;
    }

    backCommand =
        new Command(AppController.getInstance().getString(10),
                    Command.BACK,
                    1);
    toNumberCommand =
        new Command(AppController.getInstance().getString(105),
                    Command.SCREEN,
                    1);
    toNumbersCommand =
        new Command(AppController.getInstance().getString(33),
                    Command.SCREEN,
                    1);
    sendCommand =
        new Command(AppController.getInstance().getString(54), Command.SCREEN, 1);
    pimCommand =
        new Command(AppController.getInstance().getString(192), Command.SCREEN, 1);
    sortCommand =
        new Command(AppController.getInstance().getString(180),
                    Command.SCREEN,
                    1);
    helpCommand = new Command(AppController.getInstance().getString(41), Command.SCREEN, 2);
    shareCommand = new Command(AppController.getInstance().getString(14), Command.SCREEN, 2);
    callCommand = new Command(AppController.getInstance().getString(52), Command.SCREEN, 2);
    this.addCommand(backCommand);
    // List.SELECT_COMMAND carries an empty label, which commandAction uses to recognise the select
    // action.
    this.setSelectCommand(List.SELECT_COMMAND);
    this.setCommandListener(this);
    // The vector is stored as given and no rows are built here; rows first appear on update.
    this.entries = entries;
  }

  public synchronized void update(final PresenceInfo[] item, final MobileMessage parent,
                                  boolean locked) {
    // The data store keeps a flag per list mode. While it is set, the rows are rebuilt from
    // scratch, and reloadItems clears it; otherwise only changed rows are patched.
    if (AppController.getInstance().dataStore.isFlagSet(multiSelect)) {
      reloadItems(item);
    } else {
      refresh(item, false);
    }
    // A fresh boolean array is all false, so every check mark is cleared on each update.
    if (multiSelect) this.setSelectedFlags(new boolean[this.size()]);
    this.parent = parent;
    this.locked = locked;
    this.setTitle(AppController.getInstance().getString(3));
    // Every command is removed first so the set below is built from nothing. In MIDP, removing a
    // command that is not shown has no effect.
    this.removeCommand(toNumberCommand);
    this.removeCommand(toNumbersCommand);
    this.removeCommand(sendCommand);
    this.removeCommand(sortCommand);
    this.removeCommand(pimCommand);
    this.removeCommand(helpCommand);
    this.removeCommand(shareCommand);
    this.removeCommand(callCommand);

    if (parent == null || locked) {
      this.addCommand(toNumberCommand);
      this.addCommand(toNumbersCommand);
      // The PIM command is offered only when the device reports the PIM API through this system
      // property.
      if (System.getProperty("microedition.pim.version") != null) this.addCommand(pimCommand);
      this.addCommand(sortCommand);
      this.addCommand(helpCommand);
      this.addCommand(shareCommand);
      this.addCommand(callCommand);
    } else {
      this.addCommand(sendCommand);
      this.addCommand(helpCommand);
    }

    // Two empty cases share the empty title 125 and drop the commands that need a row: entries
    // exist but no rows are shown, or there are no entries at all. Only the second also clears the
    // rows and removes Send.
    if (entries != null && entries.size() > 0) {
      if (this.size() == 0) {
        this.setTitle(AppController.getInstance().getString(125));
        this.removeCommand(callCommand);
        this.removeCommand(shareCommand);
      }
    } else {
      this.deleteAll();
      this.setTitle(AppController.getInstance().getString(125));
      this.removeCommand(sendCommand);
      this.removeCommand(callCommand);
      this.removeCommand(shareCommand);
    }
  }

  /**
   * An index past the end is clamped to the last row; for example, with three rows, index 5
   * selects row 2. Smaller indexes pass through unchanged.
   */
  public synchronized void setSelectedIndex(int index, boolean selected) {
    if (this.size() <= index) {
      super.setSelectedIndex(this.size() - 1, selected);
    } else {
      super.setSelectedIndex(index, selected);
    }
  }

  /**
   * Applies the presence array to every node and reports whether any state changed, which decides
   * whether a re-sort is needed.
   */
  private boolean applyStates(final PresenceInfo[] item) {
    boolean changed = false;
    if (entries != null)
      for (int i = 0; i < entries.size(); i++)
        if (applyState((Node) entries.elementAt(i), item)) changed = true;
    return changed;
  }

  /**
   * Only level 0 nodes match, by id against contactId, and the first match wins. Any node left
   * unmatched is reset to state 0, which covers every other level and all nodes when item is null.
   * Example: a node with id 7 in state 2, given contact 7 at presence 1, ends in state 1 and the
   * method returns true.
   */
  private static boolean applyState(final Node node, final PresenceInfo[] item) {
    boolean changed = false;
    boolean found = false;
    if (item != null) {
      for (int i = 0; i < item.length; i++)
        if (node.id == item[i].contactId && node.level == 0) {
          found = true;
          if (node.state != item[i].presence) {
            changed = true;
            node.state = item[i].presence;
          }
          break;
        }
    }
    if (!found && node.state != 0) {
      node.state = 0;
      changed = true;
    }
    return changed;
  }

  /**
   * Shallow copy that keeps the pre-sort order so the row moves can be computed afterwards.
   */
  private static Vector copyVector(final Vector vector) {
    Vector newVector = new Vector(vector.size());
    for (int i = 0; i < vector.size(); i++) {
      newVector.addElement(vector.elementAt(i));
    }
    return newVector;
  }

  /**
   * For each element of A, gives its index in B minus its index in A, found with indexOf and thus
   * with equals. Example: A = [X, Y, Z] and B = [Z, X, Y] give [1, 1, -2].
   */
  private static int[] computeShifts(final Vector vectorA, final Vector vectorB) {
    int[] shifts = new int[vectorA.size()];
    for (int i = 0; i < vectorA.size(); i++) {
      shifts[i] = vectorB.indexOf(vectorA.elementAt(i)) - i;
    }
    return shifts;
  }

  private void moveItem(final int fromIndex, final int toIndex) {
    Image icon = AppController.getInstance().getIcon((byte) 14);
    final Image busyIcon = AppController.getInstance().getIcon((byte) 12);
    final Image onlineIcon = AppController.getInstance().getIcon((byte) 13);
    // entries already holds the new order, so the label and icon come from the node at toIndex.
    // Only level 0 nodes in state 1 or 2 get the online or busy icon; all others get the offline
    // one.
    if (((Node) entries.elementAt(toIndex)).level == 0) {
      byte state = ((Node) entries.elementAt(toIndex)).state;
      if (state == 1) {
        icon = onlineIcon;
      } else if (state == 2) {
        icon = busyIcon;
      }
    }

    // reorder only moves rows upward, so deleting fromIndex first leaves the target index
    // unchanged.
    delete(fromIndex);
    insert(toIndex, labelOf((Node) entries.elementAt(toIndex)), icon);
  }

  private void updateIcon(final int index, final Image icon) {
    // Image references are compared, and a row is rebuilt only when the object differs.
    if (getImage(index) != icon) {
      delete(index);
      insert(index, labelOf((Node) entries.elementAt(index)), icon);
    }
  }

  /**
   * Sets each row's icon from its node's state, leaving rows with any other state as they are.
   * This is needed after reorder because rows that did not move keep their old icons.
   */
  private void refreshIcons() {
    final Image offlineIcon = AppController.getInstance().getIcon((byte) 14);
    final Image onlineIcon = AppController.getInstance().getIcon((byte) 13);
    final Image busyIcon = AppController.getInstance().getIcon((byte) 12);
    for (int i = 0; i < entries.size(); i++) {
      final Node node = (Node) entries.elementAt(i);
      if (node.state == 0) {
        updateIcon(i, offlineIcon);
      } else if (node.state == 1) {
        updateIcon(i, onlineIcon);
      } else if (node.state == 2) {
        updateIcon(i, busyIcon);
      }
    }
  }

  // Moves list rows one by one until they follow the given position shifts
  private void reorder(int[] shifts) {
    // Each pass finds the leftmost row still out of place (first), scans for the row whose target
    // is first (posb + shifts[posb] == first), moves it there and updates the rows it pushed down.
    // Trace with [1, 1, -2]: first is 0, posb reaches 2 and the shifts become [0, 0, 0]. Row 2
    // then moves to row 0, turning rows X, Y, Z into Z, X, Y, and the next pass finds only zeros
    // and stops.
    int first = 0, last = shifts.length - 1;
    while (last > first) {
      while (first < shifts.length && shifts[first] == 0) first++;
      while (last > 0 && shifts[last] == 0) last--;
      int posb = first;
      while (posb < last && posb - first + shifts[posb] != 0) posb++;
      // Rows first to posb-1 each slide down one index, so each remaining shift shrinks by one and
      // moves along to its new slot.
      for (int k = posb; k > first; k--) shifts[k] = shifts[k - 1] - 1;
      if (first < last) {
        shifts[first] = 0;
        moveItem(posb, first);
      }
    }
  }

  private void resort() {
    // The old order is copied before sorting because the shifts compare each element's position
    // before and after.
    Vector oldEntries = copyVector(entries);
    entries =
        Settings.getInstance().getProfile().sort(entries, true);
    int[] shifts = computeShifts(oldEntries, entries);
    reorder(shifts);
    refreshIcons();
  }

  /**
   * Full rebuild: states are applied, entries are sorted and every row is appended again, with
   * non-level-0 nodes always getting the offline icon. Clearing this mode's flag at the end sends
   * later updates down the incremental path.
   */
  private void reloadItems(final PresenceInfo[] states) {
    final Image offlineIcon = AppController.getInstance().getIcon((byte) 14);
    final Image busyIcon = AppController.getInstance().getIcon((byte) 12);
    final Image onlineIcon = AppController.getInstance().getIcon((byte) 13);
    applyStates(states);
    entries =
        Settings.getInstance().getProfile().sort(entries, true);

    Image singleIcon;
    this.deleteAll();
    for (int i = 0; i < entries.size(); i++) {
      singleIcon = offlineIcon;
      Node node = (Node) entries.elementAt(i);
      if (node.level == 0) {
        byte state = node.state;
        if (state == 0) {
          singleIcon = offlineIcon;
        } else if (state == 1) {
          singleIcon = onlineIcon;
        } else if (state == 2) {
          singleIcon = busyIcon;
        }
      }
      append(labelOf(node), singleIcon);
    }

    AppController.getInstance().dataStore.clearFlag(multiSelect);
  }

  public void refresh(PresenceInfo[] states, boolean reload) {
    // The focused index is remembered rather than the node, so after a re-sort focus stays at the
    // same row position, clamped by the override above. Index 0 is not restored, and in a MULTIPLE
    // list getSelectedIndex returns -1, so nothing is restored there.
    int focusIndex = getSelectedIndex();
    if (reload) {
      reloadItems(states);
    } else if (applyStates(states)) {
      resort();
    }
    if (focusIndex > 0) {
      setSelectedIndex(focusIndex, true);
    }
  }

  /** The row that the commands act on: the focused one, in a multiple list the first marked one. */
  private int selectedRow() {
    for (int i = 0; multiSelect && i < size(); i++) {
      if (isSelected(i)) return i;
    }
    // When no row is checked, the focused index is used.
    return getSelectedIndex();
  }

  private static String labelOf(final Node node) {
    // Row text is the current profile's formatting of the node.
    return Settings.getInstance().getProfile().format(node);
  }

  /** Called when a command has been activated. */
  public void commandAction(final Command c, final Displayable s) {
    // Share and call both act on the node of selectedRow.
    if (c == shareCommand) {
      AppController.getInstance().dispatchWithArgs(15,
                                                   new Object[] {entries.elementAt(this
                                                       .selectedRow())});
    } else if (c == callCommand) {
      AppController.getInstance().dispatchWithArgs(32,
                                                   new Object[] {entries.elementAt(this
                                                       .selectedRow())});
    } else if (c == toNumberCommand) {
      // With a parent, the parent, the chosen node and this screen go to dispatch 24. Without one,
      // the status text is cleared and dispatch 22 runs with a three-value array; the toNumbers
      // variant below passes five values.
      if (parent != null) {
        AppController.getInstance().dispatchWithArgs(24,
                                                     new Object[] {parent,
                                                                   entries.elementAt(this
                                                                       .selectedRow()),
                                                                   this});

      } else {
        AppController.getInstance().statusText = "";

        AppController.getInstance().dispatchWithArgs(22,
                                                     new Object[] {null, null, new Boolean(true)});
      }
    } else if (c == toNumbersCommand) {
      if (parent != null) {
        AppController.getInstance().dispatchWithArgs(24,
                                                     new Object[] {parent,
                                                                   entries.elementAt(this
                                                                       .selectedRow()),
                                                                   this});

      } else {
        AppController.getInstance().statusText = "";

        AppController.getInstance().dispatchWithArgs(22,
                                                     new Object[] {null,
                                                                   null,
                                                                   new Boolean(true),
                                                                   new Boolean(false),
                                                                   new Boolean(true)});
      }
    } else if (c == sortCommand) {
      AppController.getInstance().dispatchWithArgs(61, null);
    } else if (c == sendCommand) {
      if (parent != null) {
        // Send acts only with a parent. In a MULTIPLE list, a first pass counts the checked rows
        // to size the array and a second copies their node ids in row order; for example, rows 0
        // and 2 checked give [id of row 0, id of row 2].
        if (multiSelect) {
          int count = 0;
          for (int i = 0; i < this.size(); i += 1) {
            count += this.isSelected(i) ? 1 : 0;
          }
          int[] nodes = new int[count];
          int j = 0;
          for (int i = 0; i < this.size() && j < count; i += 1) {
            if (this.isSelected(i)) {
              nodes[j] = ((Node) entries.elementAt(i)).id;
              j += 1;
            }
          }
          AppController.getInstance().dispatchWithArgs(24,
                                                       new Object[] {parent, nodes, this});
        } else
        {
          AppController.getInstance().dispatchWithArgs(24,
                                                       new Object[] {parent,
                                                                     entries.elementAt(this
                                                                         .selectedRow()),
                                                                     this});
        }
      }
    } else if (c == pimCommand) {
      AppController.getInstance().dispatchAction(66);
    } else if (c == helpCommand) {
      // Both selection modes pass the same help arguments here, while browsing uses topic 60 with
      // 0.
      if (parent != null && !locked) {
        if (multiSelect) {
          AppController.getInstance().dispatchWithArgs(50,
                                                       new Object[] {new Integer(41), new Integer(1), this});
        } else {
          AppController.getInstance().dispatchWithArgs(50,
                                                       new Object[] {new Integer(41), new Integer(1), this});
        }
      } else {
        AppController.getInstance().dispatchWithArgs(50,
                                                     new Object[] {new Integer(60), new Integer(0), this});

      }
    } else if (c == backCommand || c.getCommandType() == Command.BACK) {
      // Any BACK-type command lands here. A parent with a targetId is passed back to dispatch 22.
      // A parent without one sends a four-value array with only the last value set, and no parent
      // leads to action 33.
      if (parent != null) {
        if (((Message) parent).targetId != null) {
          AppController.getInstance().dispatchWithArgs(22,
                                                       new Object[] {parent, null, new Boolean(true)});
        } else {
          AppController.getInstance().dispatchWithArgs(22,
                                                       new Object[] {null, null, null, new Boolean(true)});

        }
      } else {
        AppController.getInstance().dispatchAction(33);
      }
    } else if (c.getLabel().equals("")) {
      // An empty label marks List.SELECT_COMMAND, the select action. With a parent, the chosen
      // node goes to dispatch 24 as with Send; otherwise it goes to dispatch 31.
      if (parent != null) {
        AppController.getInstance().dispatchWithArgs(24,
                                                     new Object[] {parent,
                                                                   entries.elementAt(this
                                                                       .selectedRow()),
                                                                   this});
      } else {
        AppController.getInstance().dispatchWithArgs(31,
                                                     new Object[] {entries.elementAt(this
                                                         .selectedRow())});
      }

    } else if (c.getCommandType() == Command.HELP) {
      // Any other HELP-type command opens topic 60 without passing this screen.
      AppController.getInstance().dispatchWithArgs(50,
                                                   new Object[] {new Integer(60), new Integer(0)});

    } else {
      // Commands not handled here go to the controller's own listener.
      AppController.getInstance().commandAction(c, s);
    }
  }
}
