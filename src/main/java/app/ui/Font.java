/*
 * Draws and measures text with a bitmap font whose glyphs sit in one vertical strip image, each
 * charHeight pixels tall, at the glyph's position in charMap; characters not in charMap use glyph
 * 0. When smileys are enabled and a smileySheet is set, each emoticon code found in the text is
 * drawn as a square cell from that sheet. stringWidth mirrors drawText's layout, and wrapText uses
 * stringWidth to break text into lines. The smiley fields are static and shared by all fonts.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Font
{
	private Image fontImage; // Font image
	private String charMap; // Character map
	private byte[] charWidths; // Character widths
	private int charHeight; // Character height
	private int charSpacing; // Character spacing
	private boolean useIndexMap = true;
	public static int smileyWidth;
	public static Image smileySheet;
	public static String[] smileys;
	private static String[] smileyAliases;
	private static Image[] smileyImages;
	public static boolean smileysEnabled;

	public final String[] wrapText(String text, int maxWidth) {
		int lastBreak = 0;
		int lineStart = 0;
		Vector lines = new Vector();

		int length = text.length();
		int currentWidth;
		for (; lastBreak < length; ) {

			int lineEnd = length;
			int endPos = lastBreak;
			for (; endPos < length; ++endPos) {
				
				// Grows the candidate line one character at a time. A space that still fits
				// becomes the preferred break, and a newline ends the line at once.
				if ((currentWidth = stringWidth(
						text.substring(lastBreak, endPos + 1))) <= maxWidth) {
					
					if (text.charAt(endPos) == ' ') {
						lineEnd = endPos;
					} else if (text.charAt(endPos) == '\n') {
						lineEnd = endPos;
						break;
					}
				} else {
					
					// If nothing fits with no space seen, the break falls at the character that
					// overflowed, splitting the word.
					if (lineEnd == length) {
						lineEnd = endPos;
					}
					break;
				}
			}

			// Example: for "ab cdef", if "ab cd" fits but "ab cde" does not, the break is the
			// space at index 2, giving "ab". The next line starts at " cdef", which trim tidies.
			if (endPos != length && lineEnd > lastBreak) {
				lastBreak = lineEnd;
			} else {
				lastBreak = endPos;
			}

			lines.addElement(text.substring(lineStart, lastBreak).trim());
			// Steps over a newline so that it does not begin the next line.
			if (lastBreak >= 0 && lastBreak < length
					&& text.charAt(lastBreak) == '\n') {
				++lastBreak;
			}
			lineStart = lastBreak;
		}

		String[] lineArray = new String[lines.size()];
		lines.copyInto(lineArray);
		return lineArray;
	}

	public final int getCharHeight() {
		return charHeight;
	}

	public final int textWidth(String text) {
		return stringWidth(text);
	}

	public Font(String charMap, byte[] charWidths, int charHeight,
			Image fontImage, int charSpacing)
	{
		this.charMap = charMap;
		this.charWidths = charWidths;
		this.charHeight = charHeight;
		this.charSpacing = charSpacing;
		this.fontImage = fontImage;
	}

	public final void drawTextAligned(javax.microedition.lcdui.Graphics g,
			String line, int startX, int y, int endX, int mode) {
		drawText(g, line, startX, y, 0);
	}

	public Font(Font source, int outlineColor)
	{
		charMap = source.charMap;
		// The charMap and charWidths arrays are shared with the source; only the image is rebuilt
		// by ImageCache.makeOutlineImage.
		charWidths = source.charWidths;
		charHeight = source.charHeight;
		charSpacing = source.charSpacing;
		fontImage = ImageCache.makeOutlineImage(source.fontImage,
				outlineColor);
	}

	@SuppressWarnings("static-access")
	public final void drawText(javax.microedition.lcdui.Graphics g,
			String text, int x, int y, int alignment)
	{
		// Bit 8 (Graphics.RIGHT) shifts x left by the full width, and bit 1 (Graphics.HCENTER)
		// shifts it by half.
		if ((alignment & 8) > 0) {
			x -= stringWidth(text);
		} else if ((alignment & 1) > 0) {
			x -= stringWidth(text) >> 1;
		}

		if (smileysEnabled && smileySheet != null) {

			int i = 0;
			for (; i < smileys.length; ++i) {
				
				String emoticon = smileys[i];
				int index;
				// Draws the prefix recursively, then the sheet cell i (x = i * smileyWidth,
				// smileyWidth square), centred vertically on half of charHeight. x advances
				// without spacing, matching stringWidth.
				if ((index = text.indexOf(emoticon)) >= 0) {
					
					String prefix = text.substring(0, index);
					String suffix = text.substring(index + emoticon.length(),
							text.length());
					drawText(g, prefix, x, y, Graphics.TOP | Graphics.LEFT);
					int prefixWidth = stringWidth(prefix);
					g.drawRegion(smileySheet, i * smileyWidth, 0, smileyWidth,
							smileyWidth, 0, x + prefixWidth, y + (charHeight >> 1),
							Graphics.VCENTER | Graphics.LEFT);
					x = x + smileyWidth + prefixWidth;
					text = suffix;
					// Restart the smiley scan on the remaining text
					i = -1;
				}
			}

		}

		int textLength = text.length();
		int iconIndex, charIndex;
		for (charIndex = 0; charIndex < textLength; ++charIndex) {
			if ((iconIndex = charMap.indexOf(text.charAt(charIndex))) == -1) {
				iconIndex = 0;
			}
			if (iconIndex >= 0) {
				if (useIndexMap) {
					g.drawRegion(fontImage, 0, iconIndex * charHeight,
							charWidths[iconIndex], charHeight, 0, x, y,
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawRegion(fontImage, ((int[]) null)[iconIndex], 0, charWidths[iconIndex],
							charHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
			// Spacing is added between characters but not after the last one.
			x += charWidths[iconIndex]
					+ (charIndex < textLength - 1 ? charSpacing : 0);
		}
	}

	public final int stringWidth(String text) {
		if (smileysEnabled && smileySheet != null && smileys != null) {

			int i = 0;
			for (; i < smileys.length; ++i) {
				String emoticon = smileys[i];
				int index;
				// Width is the prefix plus smileyWidth plus the suffix, measured recursively so
				// that further emoticons in the suffix are counted.
				if ((index = text.indexOf(emoticon)) >= 0) {
					String prefix = text.substring(0, index);
					String suffix = text.substring(
							index + emoticon.length(), text.length());
					index = 0 + stringWidth(prefix);
					return index + smileyWidth + stringWidth(suffix);
				}
			}

		}

		int width = 0;
		int len = text.length();

		int i = 0;
		for (; i < len; ++i) {
			int charIndex;
			if ((charIndex = charMap.indexOf(text.charAt(i))) == -1) {
				charIndex = 0;
			}
			// Example: glyph widths 3 and 4 with spacing 1 give 3 + 1 + 4 = 8.
			width += charWidths[charIndex] + (i < len - 1 ? charSpacing : 0);
		}
		return width;
	}

	public final static void clears() {
		Font.smileys = null;
		Font.smileyWidth = 0;
		Font.smileyAliases = null;
		Font.smileyImages = null;
		Font.smileysEnabled = false;
		Font.smileySheet = null;
	}

	static {
		Static.regClass(32);
		cinitclone();
	}

	public final static void cinitclone() {
		// Sets the emoticon codes. Cell i of smileySheet is drawn for code i, and nothing is drawn
		// until smileySheet is set.
		Font.smileys = (new String[] { ":D", ":P", ":)", ":@", "(c)", "/--",
				"(w)", "(b)", ":(", "(d)", "(s)", "8|", "(y)", "(n)", ":*",
				"U-", "(l)", ":S", "(?)", ":zZ", "(B)", "(h)", "(u)", "@^",
				"@-" });
		Font.smileyAliases = null;
		Font.smileyImages = null;
		Font.smileysEnabled = true;
	}
}
