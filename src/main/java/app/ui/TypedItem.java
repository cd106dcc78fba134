/*
 * A BrowserException subtype whose no-argument constructor uses code 0.
 */
package app.ui;

public class TypedItem extends BrowserException {
    public TypedItem() {
        super((byte) 0);
    }

    public TypedItem(byte code) {
        super(code);
    }
}
