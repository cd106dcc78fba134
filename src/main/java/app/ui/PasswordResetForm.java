package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Form for password reset.
 */
public final class PasswordResetForm extends Form implements CommandListener, ItemCommandListener {

	private AppController controller;

	private Command submitCommand;
	private Command linkCommand;
	private Command retryCommand;

	private TextField emailField;
	private TextField passwordField;

	private WrappedTextItem resetLink;

	/**
	 * Only state 1 leads, after login, to dispatch 1 with the page and platform info; any other
	 * value dispatches action 33.
	 */
	private byte state = 2;

	/**
	 * Constructor.
	 */
	public PasswordResetForm() {
		super(AppController.getInstance().getString(17));

		controller = AppController.getInstance();

		/* generate the command objects */
		linkCommand = new Command(controller.getString(99), Command.ITEM, 1);

		/* email address */
		emailField = new TextField(controller.getString(18), null, 64, TextField.ANY);

		/* password */
		passwordField = new TextField(controller.getString(19), null, 20, TextField.PASSWORD);

		/* make a link to reset password */
		String link = ((MIDlet)controller.midlet).getAppProperty("PelnoRex-Server-Host") + "/mobile/ForgotPassword.do";

		/* create the link item */
		resetLink = new WrappedTextItem(link, controller.getString(98), AppController.getInstance().getScreenWidth(this));
		// Selecting the link item fires linkCommand, which commandAction(Command, Item) turns into
		// opening resetLink.title.
		resetLink.setDefaultCommand(linkCommand);
		resetLink.setItemCommandListener(this);
		resetLink.setLayout(Item.LAYOUT_2);

		/* reset password button */
		submitCommand = new Command(controller.getString(17), Command.BACK, 1);
		// retryCommand is not added here; setState adds it only when there is no stored email and
		// a reference property is configured.
		retryCommand = new Command(controller.getString(200), Command.OK, 2);
		this.addCommand(submitCommand);
		this.setCommandListener(this);
	}

	/**
	 * Rebuilds the form for a given state.
	 * @param theState The state to set.
	 * @param message If not <code>null</code>, the email field is filled with it.
	 */
	public final synchronized void setState(final byte theState, final String message) {
		// The form is rebuilt on every call. retryCommand is removed first so that it appears only
		// in the branch that adds it again. The password field always ends up empty.
		this.state = theState;

		/* clean up */
		this.deleteAll();

		/* append controls */
		this.append(emailField);
		this.append(passwordField);
		this.removeCommand(retryCommand);

		// There are three cases. A given message is shown in the email field with text 204. A
		// stored, non-empty account email is prefilled and the link is shown. Otherwise the field
		// is emptied.
		if (message != null) {
			emailField.setString(message);
			this.append(new StringItem(null, controller.getString(204)));
		} else if ((Settings.getInstance().page != null) && (Settings.getInstance().page.email != null) && !Settings.getInstance().page.email.equals("")) {
			emailField.setString(Settings.getInstance().page.email);
			this.append(resetLink);
		} else {
			/* offer the retry command when a reference is configured */
			if (((MIDlet)controller.midlet).getAppProperty("PelnoRex-Reference") != null) {
				this.append(new StringItem(null, controller.getString(205)));
				this.addCommand(retryCommand);
			} else {
				this.append(resetLink);
			}

			emailField.setString("");
		}

		passwordField.setString("");
	}

	/**
	 * Process the user actions.
	 * @param c The command.
	 * @param d The corresponding item.
	 */
	public final void commandAction(final Command c, final Item d) {
		// Both the command and the item must match; other items or commands do nothing.
		if ((c == linkCommand) && (d == resetLink)) {
			/* open the link */
			controller.dispatchWithArgs(53,new Object[]{resetLink.title});
		}
	}

	/**
	 * Process the user actions: sign in if the sign in command is selected.
	 * @param c The command
	 * @param d The displayable the action originates from
	 */
	public final void commandAction(final Command c, final Displayable d) {
		if (c == retryCommand) {
			controller.dispatchAction(74);
		} else if (c == submitCommand) {
			/* log in on a separate thread */
			Thread loginThread = new Thread(
				new Runnable() {
					// The form is captured so that warnings and the account screen return to it.
					private Displayable form = PasswordResetForm.this;

					public final void run() {
						try {
							/* login action must be in a separate thread */
							/* display progress while connecting */
							ProgressForm.getInstance().showProgress(controller.getString(23));

							controller.dataStore.login(emailField.getString(), passwordField.getString());

							/* store credentials */
							Page page;
							(page = Settings.getInstance().page).password = passwordField.getString();
							page.email = emailField.getString();
							Settings.getInstance().page = page;
							controller.loggedIn = true;

							/* login successful, show the form depending on state */
							if (state == 1) {
								controller.dispatchWithArgs(1,  new Object[]{Settings.getInstance().page, Settings.getInstance().platformInfo});
							} else {
								controller.dispatchAction(33);
							}
						} catch (StorageException thr) {
							// Code 14 marks the user as logged out and sets hasFileApi before the
							// next screen is chosen.
							if (((BrowserException)thr).code == 14) {
								/* error code 14: show account info form */
								controller.loggedIn = false;
								Settings.getInstance().hasFileApi = true;

								/* depends on whether a locale is preset */
								if (((MIDlet)controller.midlet).getAppProperty("PelnoRex-Locale") == null) {
									// Without a preset locale property the waiting screen is
									// shown; otherwise the account info opens with this form to
									// return to.
									controller.showWaiting();
								} else {
									controller.showAccountInfo(true, Settings.getInstance().page, form);
								}
							} else {
								/* other error: show the error */
								controller.showWarningOn(thr.getMessage(), form);
							}
						} catch (SecurityException se) {
							/* handle missing network accessibility */
							controller.showConnectionError(2);
						} catch (Exception e) {
							/* show the error */
							controller.showWarningOn(e.getMessage(), form);
						}
					}
				}
			);
			loginThread.start();
		}
	}
}
