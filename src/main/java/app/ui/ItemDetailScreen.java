/*
 * Shows one message together with a node's details in a form, and forwards each command to the
 * controller with that message and node. The text rows and the commands offered are picked from
 * the message's type and class. Rows are added through appendLabeled with numbered string keys.
 * The first row is a status line whose text depends on which branch below is taken.
 */
package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

public final class ItemDetailScreen extends BaseForm implements CommandListener {
  /**
   * Kept so the accept, decline and OK commands can pass the pair on in their dispatch.
   */
  private MobileMessage item;
  private Node info;

  private Command acceptCommand;
  private Command backCommand;
  private Command declineCommand;
  private Command okCommand;

  public ItemDetailScreen(final MobileMessage item, final Node info) {
    super(AppController.getInstance().getString(5));

    acceptCommand = new Command(AppController.getInstance().getString(110), Command.CANCEL, 1);
    declineCommand = new Command(AppController.getInstance().getString(109), Command.SCREEN, 2);
    okCommand =
        new Command(AppController.getInstance().getString(113),
                    Command.OK,
                    1);

    backCommand = new Command(AppController.getInstance().getString(10), Command.BACK, 2);
    this.addCommand(backCommand);
    this.setCommandListener(this);

    this.item = item;
    this.info = info;
    final StringItem message = new StringItem(null, null);
    message.setLayout(StringItem.LAYOUT_2 | StringItem.LAYOUT_NEWLINE_AFTER | StringItem.LAYOUT_LEFT);
    this.append(message);

    // Type 4 is cast to MediaMessage and reads info without a null check, so such a message must
    // be a MediaMessage with non-null info. It is the only type that gains the decline and accept
    // commands.
    if (item.messageType == 4) {
      message.setText(info.title + " " + AppController.getInstance().getString(108));
      appendLabeled(70, ((MediaMessage) item).caption);
      this.addCommand(declineCommand);
      this.addCommand(acceptCommand);
    } else if (item.messageType == 8) {
      addCommand(okCommand);
    }

    // Detail rows are shown for media messages and for pinned settings messages, and both paths
    // read info unchecked. Only the remaining case below tolerates a null info.
    if (item instanceof MediaMessage
        || (item instanceof SettingsMessage && ((SettingsMessage) item).pinned)) {
      if (item instanceof SettingsMessage && ((SettingsMessage) item).pinned) {
        message.setText(info.title + " " + AppController.getInstance().getString(111));
      }
      this.appendLabeled(48, info.title);
      if (info.label != null && !info.label.equals("")) {
        StringItem label =
            new StringItem(AppController.getInstance().getString(142),
                           info.label + " " + info.value);
        label.setLayout(StringItem.LAYOUT_2 | StringItem.LAYOUT_NEWLINE_AFTER | StringItem.LAYOUT_LEFT);
        this.append(label);
      }
      this.appendLabeled(50, info.detail);
      this.appendLabeled(49, info.subtitle);
    } else {
      if (info != null) {
        message.setText(info.subtitle + " " + AppController.getInstance().getString(112));
      } else {
        message.setText(AppController.getInstance().getString(112));
      }
    }
  }

  /**
   * Called when a command has been activated.
   *
   * @param c the command activated
   * @param d the current screen
   */
  public void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      // Back returns through dispatch 49 while the data store still holds messages. With none
      // left, it instead sends a new AudioMessage of kind 2 through dispatch 51.
      if (AppController.getInstance().dataStore.messages.size() > 0) {
        AppController.getInstance().dispatchWithArgs(49, null);
      } else {
        AudioMessage message = new AudioMessage((short) 2);
        message.kind = 2;
        AppController.getInstance().dispatchWithArgs(51,
                                                     new Object[] {message});
      }
    } else if (c == acceptCommand) {
      // Accept, decline and OK differ only in their dispatch code, and each passes the shown
      // message and node.
      AppController.getInstance().dispatchWithArgs(37,
                                                   new Object[] {item, info});
    } else if (c == declineCommand) {
      AppController.getInstance().dispatchWithArgs(38,
                                                   new Object[] {item, info});
    } else if (c == okCommand) {
      AppController.getInstance().dispatchWithArgs(47,
                                                   new Object[] {item, info});
    }
  }
}
