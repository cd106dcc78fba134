package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoCanvas extends Canvas {

    public InfoCanvas(){
    }

    public InfoCanvas(Image image, String text){
        this.image = image;
        lines[0] = text;
        lineCount = 1;
    }

    private static byte MAX_LINES = 5;
    private static int TOP_MARGIN = 10;

    public Image image;

    public String[] lines = new String[MAX_LINES];
    public byte lineCount;

    public final void showNotify() {
        repaint();
    }

    // adds a line of text below the image, ignored once all lines are used
    public final void addLine(String text){
        if (lineCount == MAX_LINES){
            return;
        }

        lines[lineCount] = text;
        lineCount++;

        repaint();
    }

    public final void paint(Graphics g) {

        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (image != null){
            g.drawImage(image, (getWidth() - image.getWidth()) / 2, TOP_MARGIN, g.TOP | g.LEFT);
            drawLines(g);
        } else {
            drawLines(g);
        }
    }

    private void drawLines(Graphics g){
        g.setColor(0x00000000);
        int lineHeight = g.getFont().getHeight();
        int posY = TOP_MARGIN + (image != null ? image.getHeight() : 0) + 10;

        for (byte i = 0; i<lineCount; i++){
            g.drawString(lines[i], 3, posY + (lineHeight * i), g.TOP | g.LEFT);
        }
    }
}
