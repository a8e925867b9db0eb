/*
 * Per-plot crop state. updateProgress derives the growth stage, percent and time left in the
 * current stage from the stored progress and the seconds since startTime. updateImage picks the
 * icon for the stage, and clear resets the crop fields.
 */
package game;

import javax.microedition.lcdui.Image;

public final class Plot
{
  public int cropId;
  public int progress;
  public long startTime;
  public long updatedAt;
  public int duration;
  public int elapsed;
  public int score;
  public int growSeconds;
  public int timeLeft;
  public Image icon;
  public byte watered;
  public byte leftCount;
  public byte takenCount;
  public byte stage;
  public byte percent;
  public byte yieldCount;
  public byte rightAdded;
  public byte rightCount;
  public byte leftAdded;
  public byte extra;
  public byte bonus;
  private int remaining;
  public long plotId;

  public final void updateProgress()
  {
    if (this.cropId <= 0)
    {
      return;
    }
    // The growth time is split into five equal stages; i is the length of one stage in seconds.
    int i = this.duration / 5;
    this.elapsed = ((int)((System.currentTimeMillis() - this.startTime) / 1000L));
    int j = this.progress + this.elapsed;
    if (this.duration > 0)
    {
      // Duration 500 with 250 seconds grown gives stage 250*5/500 = 2, clamped to 0..5.
      this.stage = ((byte)(j * 5 / this.duration));
      if (this.stage < 0)
        this.stage = 0;
      else if (this.stage > 5)
        this.stage = 5;
    }
    // Once fully grown, the countdown fields are zeroed and percent keeps its last value.
    if (j >= this.duration)
    {
      this.remaining = (this.bonus = this.extra = 0);
      return;
    }
    // Seconds until the current stage ends; with duration 500 and 250 grown, (2+1)*100-250 = 50.
    this.remaining = ((this.stage + 1) * i - j);
    // The first two parts returned by MathUtil.splitTime are stored in bonus and extra.
    byte[] parts = MathUtil.splitTime(this.remaining);
    this.bonus = parts[0];
    this.extra = parts[1];
    this.percent = ((byte)(j * 100 / this.duration));
  }

  public final void updateImage()
  {
    // Crop 0 gets no icon, a negative crop the plot background, stage 0 the empty-plot image, and
    // stages 1 to 5 the stage image unless it is 1 px wide or less.
    if (this.cropId == 0)
    {
      this.icon = null;
      return;
    }
    if (this.cropId < 0)
    {
      this.icon = FarmScreen.getInstance().plotBackground;
      return;
    }
    switch (this.stage)
    {
    case 0:
      this.icon = FarmScreen.getInstance().plotEmptyImage;
      return;
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      Image image = Fonts.getStageImage(this.cropId, this.stage);
      this.icon = ((image != null) && (image.getWidth() > 1) ? image : null);
    }
  }

  public final void clear()
  {
    this.cropId = 0;
    this.watered = 0;
    this.rightCount = 0;
    this.leftCount = 0;
    this.timeLeft = 0;
    this.stage = 0;
    this.score = 0;
    this.yieldCount = 0;
    this.progress = 0;
    this.duration = 0;
    this.takenCount = 0;
    this.leftAdded = 0;
    this.rightAdded = 0;
    // growSeconds goes back to 60 rather than 0; startTime, icon, plotId and the countdown fields
    // are left unchanged.
    this.growSeconds = 60;
  }
}
