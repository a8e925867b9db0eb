/*
 * Sweeps black 30-pixel horizontal stripes leftwards across the screen. start places them at the
 * right edge, each update moves them a quarter of the screen width, and active turns false once
 * they pass one and a half widths off the left. paint temporarily widens the clip to the full
 * display, then restores it.
 */
package app.ui;

public final class StatsDialog extends Animation 
{
	private int stripeOffset; // Current animation offset

	public final void start()
	{
		active = true;
		stripeOffset = Display2.displayWidth;
	}

	public final void paint() 
	{
		int clipX = Display2.graphics.getClipX();
		int clipY = Display2.graphics.getClipY();
		int clipWidth = Display2.graphics.getClipWidth();
		int clipHeight = Display2.graphics.getClipHeight();

		Display2.graphics.setClip(0, 0,  Display2.displayWidth,  Display2.displayHeight);
		Display2.graphics.setColor(0x000000);

		int i = 0;
		for (; i < Display2.displayHeight / 30 + 1; ++i) {
			// Odd rows are offset 30 pixels to the right, giving a staggered edge.
			Display2.graphics.fillRect(stripeOffset + ((i % 2) * 30), (i * 30), Display2.displayWidth  * 3 / 2, 30);
		}

		Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void update(long delta)
	{
		stripeOffset -= Display2.displayWidth >> 2;
		if (stripeOffset <= -(Display2.displayWidth  * 3 / 2)) {
			active = false;
		}
	}
}
