/*
 * Shows a titled form with one line of text. It reuses the primary list view's three commands and
 * sets that view as the listener, so those commands are handled there.
 */
package app.ui;

import javax.microedition.lcdui.Form;

public final class MenuForm extends Form {
    public MenuForm() {
        super(AppController.getInstance().getString(125));

        this.addCommand(AppController.getInstance().primaryListView.toNumberCommand);
        this.addCommand(AppController.getInstance().primaryListView.toNumbersCommand);
        this.addCommand(AppController.getInstance().primaryListView.backCommand);

        this.setCommandListener(AppController.getInstance().primaryListView);

        append(AppController.getInstance().getString(186));

    }
}
