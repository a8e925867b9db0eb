package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Icons drawn by the program itself rather than read from an art pack.
 * large: the 24x24 envelope that InfoItem (an SMS payment option) shows on screens wider than 128.
 */
public final class Icons {
    public static Image large;

    static {
        large = drawEnvelope(24, 24);
    }

    private static Image drawEnvelope(int w, int h) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        // For 24x24: top 4, bottom 19; the border spans x 1..22, y 4..19 and the flap lines meet
        // at (12, 11).
        int top = h / 5;
        int bottom = h - h / 5 - 1;
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        g.setColor(0xf3e6b0);
        g.fillRect(1, top, w - 2, bottom - top);
        g.setColor(0x4b779a);
        g.drawRect(1, top, w - 3, bottom - top);
        // the flap: two lines from the upper corners to the middle
        g.drawLine(1, top, w >> 1, (top + bottom) >> 1);
        g.drawLine(w - 2, top, w >> 1, (top + bottom) >> 1);
        return image;
    }
}
