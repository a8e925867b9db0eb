/*
 * Draws and measures text with a bitmap font. Each character is looked up in charset; its position
 * picks a width from charWidths and a glyph of height charHeight in fontImage, and characters not
 * in charset use position 0. When smileys are enabled and smileySheet is set, a smiley token found
 * in the text is drawn as a square of size smileyWidth, taken from smileySheet at the token's
 * position in smileys, and counts smileyWidth toward the measured width. wrap splits text into
 * lines using stringWidth. cinitclone fills the static smiley table and clears empties it.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    private String charset;
    private byte[] charWidths;
    private int charHeight;
    private int charSpacing;
    private Image fontImage;
    public static String[] smileys;
    private static String[] cachedNames;
    private static Image[] smileyImages;
    public static boolean smileysEnabled;
    public static Image smileySheet;
    public static int smileyWidth;
    private boolean plainGlyphs;

    static {
        Static.regClass(32);
        cinitclone();
    }

    public TextRenderer(String charset, byte[] charWidths, int height, Image fontImage, int charSpacing) {
        this.plainGlyphs = true;
        this.charset = charset;
        this.charWidths = charWidths;
        this.charHeight = height;
        this.charSpacing = charSpacing;
        this.fontImage = fontImage;
    }

    /**
     * Shares the charset and width array of the source renderer; only the font image is replaced
     * by a tinted copy.
     */
    public TextRenderer(TextRenderer source, int color) {
        this.plainGlyphs = true;
        this.charset = source.charset;
        this.charWidths = source.charWidths;
        this.charHeight = source.charHeight;
        this.charSpacing = source.charSpacing;
        this.fontImage = GradientDrawer.tintImage(source.fontImage, color);
    }

    /**
     * The anchor bits follow Graphics: RIGHT (8) shifts the text left by its full width, HCENTER
     * (1) by half of it, and any other anchor draws from x. On each pass the first token in table
     * order that occurs splits the text. The part before it is drawn recursively at TOP|LEFT, then
     * the smiley, and the loop continues with the remainder starting after the smiley. For "a:)b",
     * "a" is drawn first, then the token at table position 2, then "b".
     */
    public final void drawText(Graphics graphics, String text, int x, int y, int anchor) {
        int length;
        int textStartX;
        int left;
        scan:
        while (true) {
            int index;
            left = x;
            length = text.length();
            if ((anchor & 8) > 0) {
                left = x - stringWidth(text);
            } else if ((anchor & 1) > 0) {
                left = x - (stringWidth(text) >> 1);
            }
            textStartX = left;
            if (smileysEnabled && smileySheet != null) {
                for (int i = 0; i < smileys.length; i++) {
                    String smiley = smileys[i];
                    if ((index = text.indexOf(smiley)) >= 0) {
                        // draw the text before the smiley and the smiley, then go on with the rest
                        String before = text.substring(0, index);
                        String after = text.substring(index + smiley.length(), text.length());
                        drawText(graphics, before, textStartX, y, 20);
                        int source = stringWidth(before);
                        int region = i * smileyWidth;
                        // The source x in the sheet is the token's table position times
                        // smileyWidth. Anchor 6 (VCENTER|LEFT) centres the smiley on half the
                        // glyph height.
                        graphics.drawRegion(smileySheet, region, 0, smileyWidth, smileyWidth, 0, textStartX + source, y + (charHeight >> 1), 6);
                        int targetX = textStartX + smileyWidth + source;
                        anchor = 20;
                        x = targetX;
                        text = after;
                        continue scan;
                    }
                }
                break;
            }
            break;
        }
        // length was read on the last pass, so it matches the remaining text. The advance adds
        // charSpacing after every glyph except the last.
        for (int i = 0; i < length; i++) {
            int glyph;
            if ((glyph = charset.indexOf(text.charAt(i))) == -1) {
                glyph = 0;
            }
            if (glyph >= 0) {
                if (plainGlyphs) {
                    // Glyphs are stacked vertically in fontImage, with glyph k starting at y =
                    // k*charHeight.
                    graphics.drawRegion(fontImage, 0, glyph * charHeight, charWidths[glyph], charHeight, 0, textStartX, y, 20);
                } else {
                    graphics.drawRegion(fontImage, ((int[]) null)[glyph], 0, charWidths[glyph], charHeight, 0, textStartX, y, 20);
                }
            }
            textStartX += charWidths[glyph] + (i < length - 1 ? charSpacing : 0);
        }
    }

    public final void drawTextAligned(Graphics graphics, String text, int x, int y, int anchor, int maxWidth) {
        drawText(graphics, text, x, y, 0);
    }

    /**
     * Splits at the first smiley found and adds the widths of both sides plus smileyWidth, with no
     * spacing at either boundary. For plain text with widths 5 and 6 and spacing 1, "ab" measures
     * 5+1+6 = 12.
     */
    public final int stringWidth(String text) {
        String after;
        String before;
        if (smileysEnabled && smileySheet != null && smileys != null) {
            for (int i = 0; i < smileys.length; i++) {
                int index;
                String smiley = smileys[i];
                if ((index = text.indexOf(smiley)) >= 0) {
                    before = text.substring(0, index);
                    after = text.substring(index + smiley.length(), text.length());
                    int width = 0;
                    return width + stringWidth(before) + smileyWidth + stringWidth(after);
                }
            }
        }
        int length = 0;
        int width2 = text.length();
        for (int i2 = 0; i2 < width2; i2++) {
            int charIndex;
            if ((charIndex = charset.indexOf(text.charAt(i2))) == -1) {
                charIndex = 0;
            }
            length += charWidths[charIndex] + (i2 < width2 - 1 ? charSpacing : 0);
        }
        return length;
    }

    /**
     * Grows each line while the substring still fits, remembering the last space and stopping at a
     * newline. It breaks there, or cuts at the fitting length when no break lies after the line
     * start. For "ab cd" where only "ab c" fits, the lines become "ab" and, after trimming, "cd".
     * Empty text yields an empty array.
     */
    public final String[] wrap(String text, int maxWidth) {
        int length;
        int wordEnd;
        Vector lines = new Vector();
        int start = 0;
        int textLength = text.length();
        int lastBreak = 0;
        while (start < textLength) {
            int breakIndex = -1;
            length = start;
            while (length < textLength && stringWidth(text.substring(start, length + 1)) <= maxWidth) {
                if (text.charAt(length) == ' ') {
                    breakIndex = length;
                } else if (text.charAt(length) == '\n') {
                    breakIndex = length;
                    break;
                }
                length++;
            }
            if (length == textLength || breakIndex <= start) {
                wordEnd = length;
            } else {
                wordEnd = breakIndex;
            }
            lines.addElement(text.substring(lastBreak, wordEnd).trim());
            start = wordEnd;
            // A newline is consumed so it does not begin the next line, whereas a space is kept
            // and removed by trim.
            if (start >= 0 && start < textLength && text.charAt(start) == '\n') {
                start++;
            }
            lastBreak = start;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public final int getCharHeight() {
        return charHeight;
    }

    public final int getWidth(String text) {
        return stringWidth(text);
    }

    public static void cinitclone() {
        // The token order is the column order in smileySheet, because drawing takes column
        // i*smileyWidth. Longer tokens are tested only after any shorter token listed before them.
        smileys = new String[]{":D", ":P", ":)", ":@", "(c)", "/--", "(w)", "(b)", ":(", "(d)", "(s)", "8|", "(y)", "(n)", ":*", "U-", "(l)", ":S", "(?)", ":zZ", "(B)", "(h)", "(u)", "@^", "@-"};
        cachedNames = null;
        smileyImages = null;
        smileysEnabled = true;
    }

    public static void clears() {
        smileys = null;
        smileyWidth = 0;
        cachedNames = null;
        smileyImages = null;
        // Setting smileysEnabled to false keeps drawText from reading the nulled table.
        smileysEnabled = false;
        smileySheet = null;
    }
}
