/*
 * Collects registration details into a RegistrationRequest and dispatches it. Field initializers
 * run before the constructor body, so the password, nickname and email fields exist by the time
 * they are appended. The username field is added only when no reference code is given, and the
 * public constructor always passes null. On submit, the username (or the reference code) is
 * checked first and the password second; a failed check shows a warning whose dismiss command
 * returns to this form and focuses the failing field.
 */
package app.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class SignUpForm extends Form implements CommandListener {
    private TextField passwordField = createLabeledField(201);
    private TextField usernameField;
    /**
     * Each label joins two localized strings as "first (second):".
     */
    private TextField nicknameField = createField(AppController.getInstance().getString(46) + " (" + AppController.getInstance().getString(206) + "):");
    private TextField emailField = createField(AppController.getInstance().getString(47) + " (" + AppController.getInstance().getString(206) + "):");
    private Command submitCommand = new Command(AppController.getInstance().getString(199), Command.OK, 5);
    private Item invalidItem;
    private String referenceCode;

    public SignUpForm() {
        this(null);
    }

    private SignUpForm(String qrCode) {
        super(AppController.getInstance().getString(17));
        if (qrCode == null) {
            // Up to 15 characters with the PHONENUMBER input constraint.
            usernameField = new TextField(AppController.getInstance().getString(202) + " " + AppController.getInstance().getString(107), "", 15, TextField.PHONENUMBER);
            append(usernameField);
        } else {
            this.referenceCode = qrCode;
        }
        append(passwordField);
        append(nicknameField);
        // Raises the email field's limit to 64 characters; the other fields created by createField
        // keep 20.
        emailField.setMaxSize(64);
        append(emailField);
        addCommand(submitCommand);
        setCommandListener(this);
    }

    private static TextField createField(String label) {
        // No initial text, at most 20 characters, no input constraint.
        TextField field = new TextField(label, null, 20, TextField.ANY);
        field.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
        return field;
    }

    private TextField createLabeledField(int resourceId) {
        return createField(AppController.getInstance().getString(resourceId));
    }

    /**
     * Turns a null field or null text into the empty string, so callers can use equals and length
     * without null checks.
     */
    private static String fieldText(TextField field) {
        if (field == null || field.getString() == null || field.equals("")) {
            return "";
        }
        return field.getString();
    }

    private boolean validateEmail(TextField field) {
        // Passes the field only if ItemListBuilder.isPhoneNumber accepts it; on failure the field
        // is remembered for refocusing, and the warning goes out with this form, whose
        // commandAction handles the alert's dismiss command.
        if (!ItemListBuilder.isPhoneNumber(field)) {
            invalidItem = field;
            AppController.getInstance().showWarningWith(AppController.getInstance().getString(93), this, this);
            return false;
        }
        return true;
    }

    private boolean validatePassword(TextField field) {
        // Empty and short input get separate warnings, e.g. five characters fails the length check
        // while six passes.
        if (fieldText(field).equals("")) {
            invalidItem = field;
            AppController.getInstance().showWarningWith(AppController.getInstance().getString(35), this, this);
            return false;
        }
        if (fieldText(field).length() < 6) {
            invalidItem = field;
            AppController.getInstance().showWarningWith(AppController.getInstance().getString(36), this, this);
            return false;
        }
        return true;
    }

    @Override
	public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == submitCommand) {
            RegistrationRequest request = new RegistrationRequest();
            // Without a reference code the typed username is checked and used; with one, the code
            // becomes the username and no username field exists.
            if (referenceCode == null || referenceCode.equals("")) {
                if (!validateEmail(usernameField)) {
                    return;
                }
                request.setUsername(fieldText(usernameField));
            } else {
                request.setUsername(referenceCode);
            }
            // The password is checked only after the username passes, so only the first failing
            // field is reported.
            if (!validatePassword(passwordField)) {
                return;
            }
            request.password = fieldText(passwordField);
            request.nickname = fieldText(nicknameField);
            request.email = fieldText(emailField);
            request.sessionId = AppController.getInstance().dataStore.getSessionToken();
            // Reads an application property from the descriptor or manifest; a missing, empty or
            // non-numeric value leaves referenceId untouched.
            String refId = ((MIDlet)AppController.getInstance().midlet).getAppProperty("PelnoRex-Reference");
            if (refId != null && !refId.equals("")) {
                try {
                    request.referenceId = Integer.parseInt(refId);
                } catch (NumberFormatException e) {
                }
            }
            AppController.getInstance().dispatchWithArgs(73, new Object[]{request});
        } else if (cmd == Alert.DISMISS_COMMAND) {
            // Returns to this form and focuses the field from the most recent failed check.
            AppController.getInstance().show(this);
            if (invalidItem != null) {
                AppController.getInstance().setCurrentItem(invalidItem);
            }
        }
    }
}
