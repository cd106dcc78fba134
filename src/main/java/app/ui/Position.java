/*
 * Mutable x, y pair used both for coordinates and for sizes.
 */
package app.ui;

public final class Position {
    public int x;
    public int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
