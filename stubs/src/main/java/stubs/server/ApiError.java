// A stand-in for the PelnoRex server, which cannot be had: an API call that failed with a protocol error code.
package stubs.server;

/** Thrown by a call; the reply is this one error byte. */
final class ApiError extends Exception {
    static final byte WRONG_PASSWORD = 13;
    static final byte NO_ACCOUNT = 14;
    static final byte NUMBER_TAKEN = 15;
    static final byte UNKNOWN_SESSION = 18;
    static final byte UNKNOWN_RECIPIENT = 19;
    static final byte BAD_REQUEST = 20;

    final byte code;

    ApiError(byte code) {
        super("PelnoRex error " + code);
        this.code = code;
    }
}
