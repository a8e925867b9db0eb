package app.ui3;

import javax.microedition.lcdui.Image;

public final class ProgressState {
	public int baseValue;
	public byte slot;
	public byte rank;
	public int elapsed;
	public int duration;
	public byte quality;
	public byte percent;
	public byte progressLevel;
	public byte pending;
	public int bonus;
	public byte stage;
	public byte minutesLeft;
	public byte secondsLeft;
	public int cooldown;
	private int remaining;
	public int secondsSince;
	public long startMillis;
	public long lastMillis;
	public long startTime;
	public int level;
	public byte kind;
	public byte mode;
	public Image icon; // image for the current progress stage

	/**
	 * Recalculates this progress state's current progress level (0-5), its
	 * time remaining (as two parts in {@code minutesLeft} and
	 * {@code secondsLeft}), and its percentage, based on how much
	 * time has elapsed since {@code startMillis} plus the previously
	 * accumulated {@code elapsed}, measured against {@code duration} total
	 * seconds. A non-positive {@code level} is skipped.
	 */
	public final void updateProgress() {
		if (this.level <= 0) return;
		// Each of the 5 levels lasts this many seconds; a duration of 600 gives 120.
		int interval = this.duration / 5;
		this.secondsSince = (int) (
			(System.currentTimeMillis() - this.startMillis) / 1000L);
		int totalElapsed = this.elapsed + this.secondsSince;
		if (this.duration > 0) {
			// Integer division, then clamped to 0..5: 250 s of 600 gives 5*250/600 = 2.
			this.progressLevel = (byte) (5 * totalElapsed / this.duration);
			if (this.progressLevel < 0) this.progressLevel = 0;
			else if (this.progressLevel > 5) this.progressLevel = 5;
		}
		// When finished, percent keeps whatever value it had before.
		if (totalElapsed >= this.duration) {
			this.remaining = 0;
			this.minutesLeft = 0;
			this.secondsLeft = 0;
		} else {
			// This is the time to the next level boundary, not to the end: (2+1)*120 - 250 = 110
			// s, with percent 41.
			this.remaining = (this.progressLevel + 1) * interval
				- totalElapsed;
			byte[] timeParts = MathUtil.encodeTime(this.remaining);
			this.minutesLeft = timeParts[0];
			this.secondsLeft = timeParts[1];
			this.percent = (byte) (100 * totalElapsed / this.duration);
		}
	}

	/**
	 * Updates this state's {@code icon} image to match the current
	 * {@code progressLevel}. A level of 0 clears the icon, a negative level
	 * uses the plot background, and a progress level of 0 uses the empty
	 * plot image. Progress levels 1 through 5 each retrieve their
	 * corresponding frame from the asset store, substituting null if the
	 * frame is unavailable or too small.
	 */
	public final void updateIcon() {
		if (this.level == 0) this.icon = null;
		else if (this.level < 0) this.icon
			= FarmScreen.getInstance().plotBackground;
		else switch (this.progressLevel) {
			case 0: this.icon
					= FarmScreen.getInstance().emptyPlotImage; break;
			case 1: case 2: case 3: case 4: case 5: {
				Image img;
				// Images 1 px wide or less count as missing.
				if (((img = Assets.getImage(this.level,
					 this.progressLevel)) != null) && (img.getWidth() <= 1))
					img = null;
				this.icon = img; break;
			}
		}
	}

	/**
	 * The timing fields, percent and icon are left alone, and cooldown goes back to 60 rather than
	 * 0.
	 */
	public final void reset() {
		this.level = 0;
		this.kind = 0;
		this.slot = 0;
		this.rank = 0;
		this.baseValue = 0;
		this.progressLevel = 0;
		this.bonus = 0;
		this.stage = 0;
		this.elapsed = 0;
		this.duration = 0;
		this.mode = 0;
		this.pending = 0;
		this.quality = 0;
		this.cooldown = 60;
	}
}
