/*
 * Bitmap font that draws text glyph by glyph from one image sheet and replaces text codes with
 * smiley images from a shared sheet. A glyph's index is its position in glyphChars, and that index
 * gives both its width in glyphWidths and its row in the sheet. Characters missing from glyphChars
 * use index 0. drawString and stringWidth split text at the same smiley code, so measured widths
 * match what is drawn, and wrap measures its lines with stringWidth. The smiley tables are static
 * and shared by all fonts, and smileySheet starts null, so no smileys appear until it is assigned.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Font
{
    /**
     * The sheet column of a smiley is its index here. The first code in this array that occurs
     * anywhere in the text is handled first, not the code that comes earliest in the text.
     */
    public static String[] smileyCodes;
    /**
     * Width and height in pixels of one square cell on smileySheet.
     */
    public static int smileySize;
    private static String[] extraStrings;
    private static Image[]  smileyImages;
    public static boolean smileysEnabled;
    public static Image smileySheet;
    private Image glyphSheet;
    private String glyphChars;
    private byte[] glyphWidths;
    private int glyphHeight;
    private int glyphSpacing;
    private boolean plainIndexing;

    static
    {
        Static.regClass(32);
        cinitclone();
    }
    /**
     * Makes a recoloured copy. The glyph tables are shared with the source font, and only the
     * sheet is rebuilt with ImageCache.tintImage.
     */
    public Font(Font font, int color)
    {
        plainIndexing = true;
        glyphChars    = font.glyphChars;
        glyphWidths   = font.glyphWidths;
        glyphHeight   = font.glyphHeight;
        glyphSpacing  = font.glyphSpacing;
        glyphSheet    = ImageCache.tintImage(font.glyphSheet, color);
    }

    /**
     * gapWidths holds one width per character of chars, in the same order.
     */
    public Font(String chars, byte[] gapWidths, int height, Image sheet, int spacing)
    {
        plainIndexing = true;
        glyphChars    = chars;
        glyphWidths   = gapWidths;
        glyphHeight   = height;
        glyphSpacing  = spacing;
        glyphSheet    = sheet;
    }

    /**
     * Flag bit 8 right-aligns the text on x and bit 1 centres it, measuring the full text
     * including smileys. Otherwise x is the left edge. Glyphs are drawn with the TOP|LEFT anchor.
     */
    public final void drawString(Graphics graphics, String text, int x, int y, int flags)
    {
        int width;
        int length;
        // Each smiley found draws the text before it and the smiley, then starts over with the rest
        restart:
        while(true)
        {
            width  = x;
            length = text.length();
            if((flags & 8) > 0)
                width = x - stringWidth(text);
            else
            if((flags & 1) > 0)
                width = x - (stringWidth(text) >> 1);
            if(!smileysEnabled || smileySheet == null)
                break;
            for(int i = 0; i < smileyCodes.length; i++)
            {
                String code = smileyCodes[i];
                int    idx;
                if((idx = text.indexOf(code)) >= 0)
                {
                    String s      = text.substring(0, idx);
                    String suffix = text.substring(idx + code.length(), text.length());
                    // The prefix is drawn left-anchored at the aligned start, and the smiley sits
                    // just after it, centred vertically on half the glyph height.
                    drawString(graphics, s, width, y, 20);
                    int prefixWidth = stringWidth(s);
                    graphics.drawRegion(smileySheet, i * smileySize, 0, smileySize, smileySize, 0, width + prefixWidth, y + (glyphHeight >> 1), 6);
                    // The rest of the text continues after the smiley with flags 20, which has
                    // neither bit 8 nor bit 1 set, so it stays left-aligned. For example, at x 10,
                    // a 30-pixel prefix and 16-pixel smileys put the rest at x 56.
                    flags = 20;
                    x     = smileySize + width + prefixWidth;
                    text  = suffix;
                    continue restart;
                }
            }
            break;
        }
        // Spacing is added after every glyph except the last.
        for(int i = 0; i < length; i++)
        {
            char c = text.charAt(i);
            int  image;
            if((image = glyphChars.indexOf((int)c)) == -1)
                image = 0;
            if(image >= 0)
            {
                if(plainIndexing)
                    graphics.drawRegion(glyphSheet, 0, image * glyphHeight, glyphWidths[image], glyphHeight, 0, width, y, 20);
                else
                    graphics.drawRegion(glyphSheet, ((int[])null)[image], 0, glyphWidths[image], glyphHeight, 0, width, y, 20);
            }
            width += glyphWidths[image] + (i >= length - 1 ? 0 : glyphSpacing);
        }

    }

    public final void drawString(Graphics graphics, String text, int x, int y, int flags, int extra)
    {
        drawString(graphics, text, x, y, 0);
    }

    /**
     * Mirrors drawString. With smileys on, the width is prefix + smileySize + suffix for the first
     * listed code found, measured recursively, and empty text gives 0. For example, glyph widths 4
     * and 5 with spacing 1 give 4 + 1 + 5 = 10 for two characters.
     */
    public final int stringWidth(String text)
    {
        if(smileysEnabled && smileySheet != null && smileyCodes != null)
        {
            for(int i = 0; i < smileyCodes.length; i++)
            {
                String code = smileyCodes[i];
                int idx;
                if((idx = text.indexOf(code)) >= 0)
                {
                    String prefix = text.substring(0, idx);
                    String suffix = text.substring(idx + code.length(), text.length());
                    return stringWidth(prefix) + smileySize + stringWidth(suffix);
                }
            }

        }
        int width  = 0;
        int length = text.length();
        for(int i = 0; i < length; i++)
        {
            char c     = text.charAt(i);
            int  image = glyphChars.indexOf((int)c);
            if(image == -1)
                image = 0;
            width += glyphWidths[image] + (i >= length - 1 ? 0 : glyphSpacing);
        }

        return width;
    }

    /**
     * Greedy wrap: each line grows one character at a time while its width fits maxWidth,
     * remembering the last space, and a newline ends the line at once. A line is cut at that
     * space, or where the width ran out if no space was seen, and is then trimmed. A newline is
     * skipped, so the next line starts after it. With room for three characters, "ab cd" becomes
     * "ab" and "cd", and empty text gives an empty array.
     */
    public final String[] wrap(String text, int maxWidth)
    {
        Vector vector  = new Vector();
        int individualStart;
        int start = individualStart = 0;
        for(int textLength = text.length(); start < textLength; start = individualStart)
        {
            int next;
            for(next = -1; start < textLength && stringWidth(text.substring(individualStart, start + 1)) <= maxWidth; start++)
            {
                if(text.charAt(start) == ' ')
                    next = start;
                else
                if(text.charAt(start) == '\n')
                {
                    next = start;
                    break;
                }
            }

            // If no break was found after the line start, or measuring reached the end of the
            // text, the line runs to where measuring stopped.
            if(next <= individualStart || start == textLength)
                next = start;
            vector.addElement(text.substring(individualStart, next).trim());
            start = next;
            if(start >= 0 && start < textLength && text.charAt(start) == '\n')
                start++;
            individualStart = start;
        }

        String wrapped[] = new String[vector.size()];
        vector.copyInto(wrapped);
        return wrapped;
    }

    public final int getHeight()
    {
        return glyphHeight;
    }

    public final int getTextWidth(String text)
    {
        return stringWidth(text);
    }

    /**
     * Sets the default smiley codes and turns smileys on. smileySize and smileySheet keep their
     * default values here.
     */
    public static void cinitclone()
    {
        smileyCodes  = (new String[] {
            ":D", ":P", ":)", ":@", "(c)", "/--", "(w)", "(b)", ":(", "(d)",
            "(s)", "8|", "(y)", "(n)", ":*", "U-", "(l)", ":S", "(?)", ":zZ",
            "(B)", "(h)", "(u)", "@^", "@-"
        });
        extraStrings = null;
        smileyImages = null;
        smileysEnabled = true;
    }

    /**
     * Drops the shared smiley state and turns smileys off, so later text draws as plain glyphs.
     */
    public static void clears()
    {
        smileyCodes = null;
        smileySize = 0;
        extraStrings = null;
        smileyImages = null;
        smileysEnabled = false;
        smileySheet = null;
    }
}
