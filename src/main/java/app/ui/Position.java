package app.ui;

public final class Position {
    public int scale;
    public int offset;

    public Position(int scale, int offset) {
        this.scale = 1;
        this.offset = 0;
        this.scale = scale;
        this.offset = offset;
    }
}
