/*
 * Draws and measures text with a bitmap font: a character's index in charset selects a glyph whose
 * width comes from glyphWidths and whose pixels sit in glyphImage. Characters not in charset fall
 * back to glyph 0. When emoticons are enabled and a sheet is loaded, drawText and stringWidth both
 * split text at the first emoticon token found, count it as a square of emoticonSize and recurse
 * on both sides, so drawn and measured widths agree. wrap uses stringWidth to break text into
 * lines.
 */
package app.ui3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Font {

	// fields
    private String charset;
    private byte[] glyphWidths;
    private int glyphHeight;
    private int spacing;
    private Image glyphImage;
    /**
     * When true, glyph i is read from a vertical strip at y = i * glyphHeight.
     */
    private boolean identityMap = true;
    private static String[] legacyNames = null;
    private static Image[] emoticonImages = null;
    public static boolean emoticonsEnabled = true; 
    /**
     * Tokens are tried in array order; token i is drawn from the square at x = i * emoticonSize on
     * emoticonSheet.
     */
    public static String[] emoticons;
    public static int emoticonSize;
    public static Image emoticonSheet;

	// methods
    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        int startX = 0;
        int length = 0;
        startX = x;
        length = text.length();
        // Anchor bits follow Graphics: RIGHT (8) shifts left by the full width and HCENTER (1) by
        // half, so a 40-pixel string centred on x = 100 starts at 80.
        if ((anchor & 8) > 0) {
            startX -= stringWidth(text);
        } else if ((anchor & 1) > 0) {
            startX -= stringWidth(text) >> 1;
        }
        int charIndex;
        if (emoticonsEnabled && emoticonSheet != null) {        
            for (int i = 0; i < app.ui3.Font.emoticons.length; i++) {
                String emoticon = app.ui3.Font.emoticons[i];
                if ((charIndex = text.indexOf(emoticon)) >= 0) {
                    String leftText = text.substring(0, charIndex);
                    String rightText = text.substring(charIndex + emoticon.length(), text.length());
                    // Both halves use TOP|LEFT (20) because startX already holds the aligned
                    // start. The emoticon is centred vertically on the text's middle, and the
                    // recursive call on the right half handles any further emoticons.
                    drawText(g, leftText, startX, y, 20);
                    int leftWidth = stringWidth(leftText);
                    
                    //draw emoticon
                    g.drawRegion(emoticonSheet, i * emoticonSize, 0, emoticonSize, emoticonSize, 0, startX + leftWidth, y + (glyphHeight >> 1), 6);
                    
                    int emoticonWidth = emoticonSize;
                    startX += leftWidth + emoticonWidth;
                    drawText(g, rightText, startX, y, 20);
                    return;
                }
            }
        }
        for (int i = 0; i < length; i++) {
            charIndex = charset.indexOf(text.charAt(i));
            if (charIndex == -1) charIndex = 0;
            if (charIndex >= 0) {
                if (identityMap) {
                    g.drawRegion(glyphImage, 0, charIndex * glyphHeight, glyphWidths[charIndex], glyphHeight, 0, startX, y, 20);
                } else {
                    g.drawRegion(glyphImage, ((int[])null)[charIndex], 0, glyphWidths[charIndex], glyphHeight, 0, startX, y, 20);
                }
            }
            // Spacing goes between characters but not after the last, the same rule stringWidth
            // uses.
            startX += glyphWidths[charIndex] + (i < length - 1 ? spacing : 0);
        }
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor, int offsetY) {
        drawText(g, text, x, y, 0);
    }

    public final int stringWidth(String text) {
        if (emoticonsEnabled && emoticonSheet != null && emoticons != null) {
            for (int i = 0; i < emoticons.length; i++) {
                String emoticon = emoticons[i];
                int charIndex;
                if ((charIndex = text.indexOf(emoticon)) >= 0) {
                    String leftText = text.substring(0, charIndex);
                    String rightText = text.substring(charIndex + emoticon.length(), text.length());
                    // Example: with emoticonSize 12 and a 5-pixel 'a', the text 'a:)' measures 5 +
                    // 12 + 0.
                    return stringWidth(leftText) + emoticonSize + stringWidth(rightText);
                }
            }
        }
        int width = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            int charIndex = charset.indexOf(text.charAt(i));
            if (charIndex == -1) charIndex = 0;
            // Example: glyphs 5 and 6 wide with spacing 1 give 12 for a two-character string.
            width += glyphWidths[charIndex] + (i < length - 1 ? spacing : 0);
        }
        return width;
    }

    /**
     * Breaks lines greedily: end moves forward while the text from start to end fits, remembering
     * the last space. A newline ends the line at once, and on overflow the line breaks at the last
     * space, or else at the overflowing character. With one-pixel glyphs, no spacing and width 7,
     * 'hello world' becomes 'hello' and 'world'.
     */
    public final String[] wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        int length = text.length();
        int lineStart = 0;
        while (start < length) {
            int end = start;
            int breakPos = -1;
            while (end < length) {
                if (stringWidth(text.substring(start, end + 1)) <= width) {
                    if (text.charAt(end) == ' ') {
                        breakPos = end;
                    } else if (text.charAt(end) == '\n') {
                        breakPos = end;
                        break;
                    }
                    end++;
                    continue;
                }
                if (breakPos == -1) breakPos = end;
                break;
            }
            if (end != length && breakPos > start) {
                start = breakPos;
            } else {
                start = end;
            }
            // Trimming drops the space left at a break from the start of the next line.
            String line = text.substring(lineStart, start).trim();
            lines.addElement(line);
            // A newline at the break is skipped so it does not open the next line.
            if (start >= 0 && start < length && text.charAt(start) == '\n') {
                start++;
            }
            lineStart = start;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public final int getHeight() {
        return glyphHeight;
    }

    public final int measure(String s) {
        return stringWidth(s);
    }
        
	// components
	static {
        Static.regClass(32);
        cinitclone();
	}
	
	/**
	 * The tinted copy shares charset and width data with f; only the glyph image is replaced by
	 * PaintUtil.tintImage.
	 */
	public Font(Font f, int color) {
        charset = f.charset;
        glyphWidths = f.glyphWidths;
        glyphHeight = f.glyphHeight;
        spacing = f.spacing;
        glyphImage = PaintUtil.tintImage(f.glyphImage, color);
	}

	public Font(String charset, byte[] glyphWidths, int glyphHeight, Image glyphImage, int spacing) {
        this.charset = charset;
        this.glyphWidths = glyphWidths;
        this.glyphHeight = glyphHeight;
        this.spacing = spacing;
        this.glyphImage = glyphImage;
	}

    public static void cinitclone() {
        emoticons = new String[]{":D",":P",":)",":@","(c)","/--","(w)","(b)",":(","(d)","(s)","8|","(y)","(n)",":*","U-","(l)",":S","(?)",":zZ","(B)","(h)","(u)","@^","@-"};
        legacyNames = null;         
        emoticonImages = null;
        emoticonsEnabled = true;
    }
        
    /**
     * Turns emoticons off and drops the token list and sheet.
     */
    public static void clears() {
        emoticons = null;
        emoticonSize = 0;
        legacyNames = null;
        emoticonImages = null;
        emoticonsEnabled = false;
        emoticonSheet = null;
    }
    
}
