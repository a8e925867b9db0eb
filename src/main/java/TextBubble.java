/*
 * Speech-bubble text: setText measures the string with the bubble font and, above 80 pixels, wraps
 * it to a narrower width, storing the lines and a padded width and height. draw then paints the
 * bubble centered above a point, optionally with a tail under its middle. drawFrame outlines a
 * rounded frame with black outer and white inner lines plus corner pieces from the frame image,
 * and drawBox reuses it for plain white boxes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TextBubble
{
	private String[] lines;
	public int width;
	public int height;
	private int lineHeight;
	
	public final void setText(String text)
	{
		this.lineHeight = Assets.bubbleFont.getHeight() - 1;
		this.width = Assets.bubbleFont.stringWidth(text);
		if (this.width > 80)
		{
			// pick a narrower wrap width
			for (int bubbleWidth = this.width; bubbleWidth >= 40; bubbleWidth -= 10)
			{
				// Steps the wrap width down by 10 until it is at most twice the estimated text
				// height, width times line height over wrap width, stopping at 40; with line
				// height 11 a 200-pixel string stops at 80, where 2200 / 80 = 27 and 80 / 27 = 2,
				// and if no width qualifies the full width stays.
				if (bubbleWidth / ((this.width * this.lineHeight / bubbleWidth)) <= 2)
				{
					this.width = bubbleWidth;
					break;
				}
			}
			
			// separate text into multiple lines
			this.lines = Assets.bubbleFont.wrap(text, this.width);
			
			// compute text bubble dimensions
			this.width = 0;
			// Wrapped lines can be shorter than the wrap width, so the width becomes the widest
			// actual line.
			for (int n = 0; n < this.lines.length; n++)
			{
				final int w = Assets.bubbleFont.stringWidth(this.lines[n]);
				if (this.width < w)
					this.width = w;
			}
			// One line height per line plus 8 pixels of padding; the single-line case below adds
			// 10.
			this.height = this.lines.length * this.lineHeight + 8;
		}
		else
		{
			// single line
			this.lines = new String[1];
			this.lines[0] = text;
			this.height = this.lineHeight + 10;
		}
		// Widths under 30 become a fixed 40 and others grow by 10: a 25-pixel word gets 40, a
		// 60-pixel one 70.
		this.width = this.width < 30 ? 40 : this.width + 10;
	}
	
	public final void draw(final int x, final int y, final boolean withArrow)
	{
		// Nothing is drawn until setText has run.
		if (this.lines == null)
			return;
		
		final int x0 = x - (this.width >> 1);
		// The bubble's bottom sits 6 pixels above (x, y), leaving room for the tail that hangs
		// from it.
		final int y0 = y - this.height - 6;
		
		MainCanvas.graphics.translate(x0, y0);
		MainCanvas.graphics.setColor(0xf3f1ef);
		MainCanvas.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
		for (int n = 0; n < this.lines.length; n++)
		{
			if (n < this.lines.length)
				Assets.bubbleFont.drawString(MainCanvas.graphics, this.lines[n], this.width >> 1, 2 + n * this.lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
		if (withArrow)
			drawFrame(this.width, this.height, this.width >> 1);
		else
			drawFrame(this.width, this.height, -1);
		MainCanvas.graphics.translate(-x0, -y0);
	}
	
	private static void drawFrame(final int w, final int h, final int cap)
	{
		MainCanvas.graphics.setColor(0);
		// Straight edges stop 3 pixels short of each corner, and the 2-by-2 corner pieces drawn
		// from frameImage fill the gaps.
		MainCanvas.graphics.drawLine(3, 0, w - 4, 0);  // top horizontal
		MainCanvas.graphics.fillRect(0, 3, 1, h - 6);  // left vertical
		MainCanvas.graphics.fillRect(3, h - 1, w - 6, 1);  // bottom horizontal
		MainCanvas.graphics.fillRect(w - 1, 3, 1, h - 6);  // right vertical
		MainCanvas.graphics.setColor(0xffffff);
		MainCanvas.graphics.drawLine(3, 1, w - 4, 1);  // top horizontal
		MainCanvas.graphics.fillRect(1, 3, 1, h - 6);  // left vertical
		MainCanvas.graphics.fillRect(3, h - 2, w - 6, 1);  // bottom horizontal
		MainCanvas.graphics.fillRect(w - 2, 3, 1, h - 6);  // right vertical
		
		MainCanvas.graphics.drawRegion(Assets.images.frameImage, 0, 0, 2, 2, Sprite.TRANS_NONE, 1, 1, 0);  // top-left corner
		MainCanvas.graphics.drawRegion(Assets.images.frameImage, 2, 0, 2, 2, Sprite.TRANS_NONE, w - 3, 1, 0);  // top-right corner
		MainCanvas.graphics.drawRegion(Assets.images.frameImage, 0, 2, 2, 2, Sprite.TRANS_NONE, 1, h - 3, 0);  // bottom-left corner
		MainCanvas.graphics.drawRegion(Assets.images.frameImage, 2, 2, 2, 2, Sprite.TRANS_NONE, w - 3, h - 3, 0);  // bottom-right corner
		
		// A cap of 0 or below draws no tail; otherwise a 5-by-7 tail piece is centered at x cap,
		// starting on the inner bottom line.
		if (cap > 0)
			MainCanvas.graphics.drawRegion(Assets.images.frameImage, 0, 4, 5, 7, Sprite.TRANS_NONE, cap, h - 2, Graphics.HCENTER | Graphics.TOP);
	}
	
	// draws a box without a pointer
	public static void drawBox(final int bgColor, final int x, final int y, final int w, final int h)
	{
		MainCanvas.graphics.translate(x, y);
		MainCanvas.graphics.setColor(0xffffff);
		MainCanvas.graphics.fillRect(2, 2, w - 4, h - 4);
		drawFrame(w, h, -1);
		MainCanvas.graphics.translate(-x, -y);
	}
}
