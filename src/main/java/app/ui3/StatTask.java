package app.ui3;

/**
 * Floating popup showing changes of two amounts and a level. It drifts upward
 * and expires after three seconds; consecutive popups are stacked by a shared
 * row counter.
 */
public final class StatTask extends Task
{
	static {
		Static.regClass(39);
		cinitclone();
	}

	public StatTask(int levelDelta, long copperDelta, long goldDelta)
	{
		// Nothing to show when all deltas are zero.
		if (levelDelta == 0 && copperDelta == 0L && goldDelta == 0L) return;

		created++;
		lastTick        = System.currentTimeMillis();
		level           = levelDelta;
		valueA          = copperDelta;
		valueB          = goldDelta;
		// created is 1..5 here, so popups stack 8..40 px below centerY - 16; after 5 it wraps to
		// 0.
		rowY            = (GameCanvas.centerY - 16) + (created << 3);
		if (created > 4) created = 0;

		// Cache the rendered widths for centering.
		widthA = Assets.fonts.stringWidth(new StringBuffer().append(StringTable.get(80)).append(copperDelta).toString());
		widthB = Assets.fonts.stringWidth(new StringBuffer().append(StringTable.get(80)).append(goldDelta).toString());
		widthC = Assets.fonts.stringWidth(new StringBuffer().append(StringTable.get(80)).append(levelDelta).toString());
		// Total advance: first amount plus gap and icon.
		totalWidth = Assets.fonts.stringWidth(new StringBuffer().append(StringTable.get(80)).append(copperDelta).toString())
						+ 4 + 14;
	}

	public final void draw()
	{
		int x       = (GameCanvas.centerX - (totalWidth >> 1));

		if (valueA != 0L) {
			// Positive deltas get the prefix string; negative ones are printed as is.
			String s = (valueA > 0L)
						? new StringBuffer().append(StringTable.get(80)).append(valueA).toString()
						: Long.toString(valueA);

			Assets.fonts.drawText(GameCanvas.graphics, s, x, rowY, 0);
			GameCanvas.graphics.drawImage(Assets.icons.coin, x + widthA, rowY, 0);
		}

		if (valueB != 0L) {
			String s = (valueB > 0L)
						? new StringBuffer().append(StringTable.get(80)).append(valueB).toString()
						: Long.toString(valueB);

			Assets.fonts.drawText(GameCanvas.graphics, s, x, rowY, 0);
			// The gem strip holds 14 px frames; frame 0..4 picks the column.
			GameCanvas.graphics.drawRegion(Assets.icons.gem, frame * 14, 0, 14, 14, 0, x + widthB, rowY, 0);
		}

		if (level != 0) {
			Assets.fonts.drawText(GameCanvas.graphics,
						new StringBuffer().append(StringTable.get(80)).append(level).toString(), x,
						rowY + 20, 0);
			GameCanvas.graphics.drawRegion(Assets.icons.star, frame * 14, 0, 14, 14, 0, x + widthC + 4,
						rowY + 20, 0);
		}
	}

	private long lastTick;
	private int level;
	private long valueA;
	private long valueB;
	private int rowY;
	private int widthA;
	private int widthB;
	private int widthC;
	private int totalWidth;
	private long lastFrameTime;
	private int frame = 0;

	public final void update(long l)
	{
		// Uses its own clock; the passed time is not read.
		long now = System.currentTimeMillis();

		// Lifetime is 3000 ms from construction.
		if (now - lastTick > 3000L) {
			active = false;
			return;
		}

		// Drifts 2 px up per update, whatever the time between updates.
		rowY -= 2;

		// Advances one of 5 frames at most every 100 ms.
		if (now - lastFrameTime > 100L) {
			frame = (frame + 1) % 5;
			lastFrameTime = now;
		}
	}

	/** Row counter for stacking consecutive popups; wraps after a few rows. */
	private static int created;

	public static void cinitclone()
	{
		created = 0;
	}

	public static void clears()
	{
		created = 0;
	}
}
