/*
 * An error that carries either a byte code or a wrapped exception. Once a shared text table is
 * set, its message comes from that table.
 */
package app.ui;

public final class StorageException extends TypedItem {
    private static ResourceTable textSource = null;

    public Exception cause = null;

    public static void setTextSource(ResourceTable source) {
        textSource = source;
    }

    public StorageException(Exception e) {
        cause = e;
    }

    public StorageException(byte errorCode) {
        super(errorCode);
    }

    public StorageException() {
        this((byte) 0);
    }

    /**
     * Without a table, returns the cause's message or else the base message. With a table, returns
     * the text for the code, plus the cause's class and message when the code is 0 and a cause
     * exists.
     */
    public final String getMessage() {
        if (textSource == null) {
            return (cause != null) ? cause.getMessage() : super.getMessage();
        } else if (super.code == 0 && cause != null) {
            return textSource.getString(super.code)
                    + " Err:" + cause.toString() + " :" + cause.getMessage();
        } else {
            return textSource.getString(super.code);
        }
    }
}
