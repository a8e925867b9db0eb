package app.ui3;

import java.util.Random;

/**
 * Ten particles spread out from a random point near the screen centre. The
 * burst repeats with new points; after the last cycle it shows the
 * caller-supplied text as a banner and deactivates.
 */
public final class NoticeTask extends Task
{
	public NoticeTask(String onDoneText)
	{
		randomize();
		this.onDoneText = onDoneText;
	}

	private void randomize()
	{
		phase = 0;
		xs = new int[10];
		ys = new int[10];

		Random random = new Random();

		// nextInt() % n lies in -(n-1)..n-1, so with centerX 120 the point falls in 21..219.
		// GameCanvas.centerX of exactly 20 makes the modulus zero and throws.
		centerX = random.nextInt() % (GameCanvas.centerX - 20) + GameCanvas.centerX;
		centerY = random.nextInt() % (GameCanvas.centerY - 20) + GameCanvas.centerY;

		for (int i = 0; i < 10; i++) {
			xs[i] = (random.nextInt() % 50) + centerX;
			ys[i] = (random.nextInt() % 50) + centerY;
		}
	}

	/** Interpolate each particle from center -> scattered position. */
	public final void draw()
	{
		for (int i = 0; i < 10; i++) {
			// phase runs 0..10, moving each particle from the centre to its target in tenths.
			int dx = centerX + (((xs[i] - centerX) * phase) / 10);
			int dy = centerY + (((ys[i] - centerY) * phase) / 10);

			HudRenderer.drawAnimatedIcon(GameCanvas.graphics, dx, dy, 0);
		}
	}

	private int phase;
	private int[] xs;
	private int[] ys;
	private int centerX;
	private int centerY;
	private long lastTime;
	private int loops;
	private String onDoneText;

	public final void update(long now)
	{
		// Unless the clock goes backwards, phase advances on every update.
		if (now - lastTime >= 0L) {
			lastTime = now;
			phase++;

			if (phase > 10) {
				randomize();
				loops++;

				// loops reaches 6 at the end of the sixth burst, so six bursts show before the
				// banner.
				if (loops > 5) {
					active = false;

					BaseScreen.showBanner(this.onDoneText, false);
				}
			}
		}
	}
}
