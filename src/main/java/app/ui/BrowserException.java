/*
 * Abstract checked exception base carrying a byte code, zero when omitted.
 */
package app.ui;

public abstract class BrowserException extends Exception {
    public byte code = 0;

    public BrowserException() {
    }

    public BrowserException(byte code) {
        this.code = code;
    }
}
