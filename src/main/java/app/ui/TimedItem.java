/*
 * Growth timer for one board item. update turns elapsed plus the seconds since startMs into a
 * level from 0 to 5 and the time left to the next level, split by MathUtil.splitTime. refreshImage
 * picks an image from amount and level, and reset empties the slot.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class TimedItem
{
	public byte kind;
	public byte tier;
	public byte rank;
	public byte level;
	public byte slot;
	public int amount;
	public long duration;
	public long startMs;
	public long endMs;
	public int elapsed;
	public int total;
	public byte stage;
	public int elapsedSeconds;
	private int pending;
	public int value;
	public int cost;
	public int interval;
	public byte bonus;
	public Image image;
	public byte remaining;
	public byte cooldown;
	public byte percent;
	public byte mode;

	public void update()
	{
		// An amount of 0 or less has no timer.
		if (this.amount <= 0)
		{
			return;
		}

		// Seconds per level. With total 300, rate is 60; reached 130 gives level 2 and pending
		// (3*60)-130 = 50.
		int rate = this.total / 5;
		this.elapsedSeconds = ((int) ((System.currentTimeMillis() - this.startMs) / 1000));
		int reached = this.elapsed + this.elapsedSeconds;

		// A total of 0 skips the level step and falls into the finished branch, which avoids
		// division by zero.
		if (this.total > 0)
		{
			this.level = ((byte) ((reached * 5) / this.total));

			if (this.level < 0)
			{
				this.level = 0;
			}
			else if (this.level > 5)
			{
				this.level = 5;
			}
		}

		if (reached >= this.total)
		{
			this.pending = 0;
			this.remaining = 0;
			this.cooldown = 0;
		}
		else
		{
			this.pending = (((this.level + 1) * rate) - reached);
			byte[] parts = MathUtil.splitTime(this.pending);
			this.remaining = parts[0];
			this.cooldown = parts[1];
			// percent uses only the stored elapsed value, not elapsedSeconds.
			this.percent = ((byte) ((this.elapsed * 100) / this.total));
		}
	}

	public void refreshImage()
	{
		if (this.amount == 0)
		{
			this.image = null;

			return;
		}

		if (this.amount < 0)
		{
			this.image = FarmScreen.getInstance().dirtImage;

			return;
		}

		switch (this.level)
		{
			case 0:
				this.image = FarmScreen.getInstance().barrenImage;

				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				Image candidate = Resources.getImage(this.amount, this.level);

				// Images at most 1 pixel wide are treated as missing.
				if ((candidate != null) && (candidate.getWidth() <= 1))
				{
					candidate = null;
				}

				this.image = candidate;

				break;

			// Levels outside 0 to 5 keep the current image.
			default:
				break;
		}
	}

	public void reset()
	{
		this.amount = 0;
		this.kind = 0;
		this.tier = 0;
		this.rank = 0;
		this.cost = 0;
		this.level = 0;
		this.value = 0;
		this.slot = 0;
		this.elapsed = 0;
		this.total = 0;
		this.stage = 0;
		this.bonus = 0;
		this.mode = 0;
		// Timestamps, image and countdown fields keep their old values.
		this.interval = 60;
	}

}
