/*
 * Holds a single string, which toString returns unchanged.
 */
package app.ui;

public final class TextValue extends Placeholder {
    public String text;

    public TextValue(String text) {
        this.text = text;
    }

    public final String toString() {
        return this.text;
    }
}
