/*
 * Static HUD drawing helpers over the shared MainCanvas graphics: drawLevel writes the name, level
 * and progress line, an optional bar and two amounts right-aligned at the top, and the others draw
 * bars, rounded borders, pointer boxes, a tiled strip and a two-frame spinner. The first amount
 * can count: startTimer seeds a run of about 50 steps ending at the player's current amount, and
 * each drawLevel call for the player advances it one step. cinitclone and clears reset the static
 * state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// draws item overlays
public final class HudRenderer
{
	// member variables for the amount animation
	private static long animatedValue;  // animated amount at the current frame
	private static long targetValue;  // amount the animation runs towards
	private static long delta;  // change of the amount per frame
	private static boolean animating;  // whether the amount is being animated
	/**
	 * Spinner frame index, 0 or 1, and the time in milliseconds it last advanced.
	 */
	private static int spinnerFrame;
	private static long spinnerTime;
	
	static
	{
		Static.regClass(25);
		cinitclone();
	}
	
	public static void drawLevel(final LevelInfo info, final int x0, final int y0, final boolean showHP)
	{
		// Entries owned by anyone other than the player get the short form: name and level text
		// only, with no bar or amounts.
		final boolean shortForm = info.ownerId != Game.player.id;
		final int remainder = info.progress % 100;
		// Progress is in hundredths of a percent: 1234 gives " : 12.34%", 1200 gives " : 12%", and
		// zero or less adds nothing.
		final String exp = info.progress > 0 ? (" : " + (info.progress / 100) + (remainder > 0 ? ("." + remainder) : "") + "%") : "";
		String text = " Lv." + info.level + exp;
		if (MainCanvas.screenWidth > 180 || shortForm)  // wide screen
			text = info.name + text;
		Assets.hudFont.drawString(MainCanvas.graphics, text, 3, 1, 0);
		if (!shortForm)
		{
			if (showHP)
				drawBar(3, 17, 70, 6, info.barValue, info.barMax);
			
			long n2;
			// The value drawn is the one before this frame's step; with n1 = 100 at amount 1000 it
			// draws 900, 902, ..., 998, then stops after stepping to 1000, and later frames draw
			// info.amount.
			if (HudRenderer.animating)
			{
				n2 = HudRenderer.animatedValue;
				HudRenderer.animatedValue += HudRenderer.delta;
				if (HudRenderer.delta > 0)
				{
					if (HudRenderer.targetValue - HudRenderer.animatedValue < HudRenderer.delta)
					{
						HudRenderer.targetValue = HudRenderer.animatedValue;
						HudRenderer.animating = false;
					}
				}
				else
				{
					// Counting down, the gap target minus value is negative and stepping stops
					// once it exceeds delta; a zero delta, from an n1 under 50 in size, stops at
					// once.
					if (HudRenderer.delta == 0 || HudRenderer.targetValue - HudRenderer.animatedValue > HudRenderer.delta)
					{
						HudRenderer.targetValue = HudRenderer.animatedValue;
						HudRenderer.animating = false;
					}
				}
			}
			else
				n2 = info.amount;
			
			// Negative amounts are not drawn; the text ends 3 pixels from the right edge and the
			// icon is centered 10 pixels left of its start.
			if (n2 >= 0)
			{
				final String nT = MathUtil.formatAmount(n2);
				final int w = Assets.hudFont.stringWidth(nT);
				MainCanvas.graphics.drawImage(Assets.images.amountIcon, MainCanvas.screenWidth - w - 13, 1, Graphics.HCENTER | Graphics.TOP);
				Assets.hudFont.drawStyledString(MainCanvas.graphics, nT, MainCanvas.screenWidth - w - 3, 1, 0, 20);
			}
			
			if (info.secondAmount >= 0)
			{
				final String nT = MathUtil.formatAmount(info.secondAmount);
				final int w = Assets.hudFont.stringWidth(nT);
				// The icon strip holds five 14-pixel frames, each shown for two frames: frameCount
				// 7 gives (7 % 10) >> 1 = 3, source x 42.
				MainCanvas.graphics.drawRegion(Assets.images.animatedIcon, 14 * ((MainCanvas.frameCount % 10) >> 1), 0, 14, 14, Sprite.TRANS_NONE, MainCanvas.screenWidth - w - 13, 18, Graphics.HCENTER | Graphics.TOP);
				Assets.hudFont.drawStyledString(MainCanvas.graphics, nT, MainCanvas.screenWidth - w - 3, 18, 0, 20);
			}
		}
	}
	
	public static void drawBar(final int x, final int y, final int w, final int h, final int value, final int max)
	{
		// max must be non-zero; value 30 of max 60 on a 70-pixel bar fills 35 pixels, and the
		// frame is w + 3 wide so a full fill starting at x + 2 stays inside.
		final int barLength = value * w / max;
		MainCanvas.graphics.setColor(0xffffff);
		MainCanvas.graphics.fillRect(x + 1, y + 1, w + 2, h - 1);
		MainCanvas.graphics.setColor(0x0C364A);
		MainCanvas.graphics.drawRect(x, y, w + 3, h);  // containing rectangle
		MainCanvas.graphics.setColor(0x33DAFF);
		MainCanvas.graphics.fillRect(x + 2, y + 2, barLength, h - 2);  // filled with bar length
	}
	
	public static void drawPanel(final int x, final int y, final int w, final int h, final Graphics g)
	{
		// fill the interior
		g.setColor(0xffffff);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(0xffffff);
		// An inner border one pixel in, then the outer border in 0x4A1E09, gives a two-line edge
		// around the white fill.
		drawBorder(x + 1, y + 1, w - 2, h - 2, g);
		g.setColor(0x4A1E09);
		drawBorder(x, y, w, h, g);
	}
	
	public static void drawFilledBox(final int x, final int y, final int w, final int h, final Graphics g)
	{
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		drawBorder(x, y, w, h, g);
	}
	
	/**
	 * Draws a one-pixel outline in the current color whose corners are cut to a single diagonal
	 * pixel, so the box looks rounded; w and h should be at least 4, and the translation is undone
	 * afterwards.
	 */
	public static void drawBorder(final int x, final int y, final int w, final int h, final Graphics g)
	{
		g.translate(x, y);
		g.fillRect(1, 1, 1, 1);
		g.fillRect(2, 0, w - 4, 1);
		g.fillRect(w - 2, 1, 1, 1);
		g.fillRect(0, 2, 1, h - 4);
		g.fillRect(w - 1, 2, 1, h - 4);
		g.fillRect(1, h - 2, 1, 1);
		g.fillRect(w - 2, h - 2, 1, 1);
		g.fillRect(2, h - 1, w - 4, 1);
		g.translate(-x, -y);
	}
	
	public static void drawPointer(final Graphics g, final int x, final int y, final int w, final int h, final int bgColor)
	{
		// The box is centered above (x, y) with a 10-pixel gap for the arrow, and its left and top
		// edges are kept on screen.
		int x0 = x - (w >> 1);
		int y0 = y - 10 - h;
		if (x0 < 0)
			x0 = 0;
		if (x0 > MainCanvas.screenWidth - 1)
			x0 = MainCanvas.screenWidth - 1;
		if (y0 < 0)
			y0 = 0;
		
		g.setColor(0xffffff);
		g.fillRect(x0, y0, w, h);
		int x1 = x - 4;
		int x2 = x + 4;
		int y1 = y - 10;
		// The triangle points from the box bottom down to (x, y); its black sides are drawn next,
		// then its top edge is repainted white so it joins the box.
		g.fillTriangle(x1, y1, x2, y1, x, y);
		
		g.setColor(0);
		g.drawRect(x0 - 1, y0 - 1, w + 1, h + 1);
		g.drawLine(x1 - 1, y1, x, y + 1);
		g.drawLine(x2 + 1, y1, x, y + 1);
		
		g.setColor(0xffffff);
		g.drawLine(x1, y1, x2, y1);
	}
	
	public static void startTimer(final long n1)
	{
		// Counts from amount minus n1 toward the current amount in steps of n1 / 50: n1 = 500 at
		// amount 2000 runs 1500, 1510, ... up to 2000.
		HudRenderer.animatedValue = Game.player.amount - n1;
		HudRenderer.targetValue = Game.player.amount;
		HudRenderer.delta = n1 / 50;
		HudRenderer.animating = true;
	}
	
	public static void drawTiledBackground(final int x0, final int y0, final int w, final int h, final Graphics g)
	{
		MainCanvas.graphics.setColor(0xdcd9d8);
		drawFilledBox(2, 2, w - 4, h - 4, g);
		final int size = Assets.images.tileImage.getWidth();
		// One tile more than w / size covers the partial tile at the right; the row is drawn at y
		// 2.
		for (int w0 = w / size + 1, xa = 0; xa < w0; xa++)
			MainCanvas.graphics.drawImage(Assets.images.tileImage, xa * size, 2, 0);
	}
	
	public static void drawSpinner(final Graphics g, final int x, final int y, final int id)
	{
		g.drawRegion(Assets.images.spinnerFrames, spinnerFrame * 14, 0, 14, 14, Sprite.TRANS_NONE, x, y, 0);
		final long time = System.currentTimeMillis();
		// Advances at most once per 200 milliseconds of wall time, independent of frame rate; the
		// frame drawn this call is the one before the advance.
		if (time - spinnerTime > 200) {
			spinnerFrame = (spinnerFrame + 1) % 2;
			spinnerTime = time;
		}
	}

	public static void cinitclone() {
		animating = false;
	}

	public static void clears() {
		animatedValue = 0;
		targetValue = 0;
		delta = 0;
		animating = false;
		spinnerFrame = 0;
		spinnerTime = 0;
	}
}
