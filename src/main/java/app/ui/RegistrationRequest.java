package app.ui;

import java.io.DataOutputStream;
import java.io.IOException;

/** A sign-up: the phone number (or reference code) and the account's details. */
public final class RegistrationRequest {
    public String username = "";
    public String password = "";
    public String nickname = "";
    public String email = "";
    public int referenceId = 0;
    public String sessionId = "";

    public final void setUsername(String name) {
        username = (name == null) ? "" : name.trim();
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(username);
        out.writeUTF(password == null ? "" : password);
        out.writeUTF(nickname == null ? "" : nickname);
        out.writeUTF(email == null ? "" : email);
        out.writeInt(referenceId);
        out.writeUTF(sessionId == null ? "" : sessionId);
    }
}
