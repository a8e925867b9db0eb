package game;

import javax.microedition.lcdui.Image;

public final class TimedItem
{
  public int imageId;
  public int progress;
  public long startTime;
  public long endTime;
  public int duration;
  public int elapsed;
  public int score;
  public int speed;
  public int slot;
  public Image icon;
  public byte flags;
  public byte stage;
  public byte group;
  public byte level;
  public byte percent;
  public byte mode;
  public byte flag;
  public byte count;
  public byte lives;
  public byte extra;
  public byte bonus;
  private int remaining;
  public long timestamp;

  public final void updateProgress()
  {
    if (this.imageId <= 0)
    {
      return;
    }
    int i = this.duration / 5;
    this.elapsed = ((int)((System.currentTimeMillis() - this.startTime) / 1000L));
    int j = this.progress + this.elapsed;
    if (this.duration > 0)
    {
      this.level = ((byte)(j * 5 / this.duration));
      if (this.level < 0)
        this.level = 0;
      else if (this.level > 5)
        this.level = 5;
    }
    if (j >= this.duration)
    {
      this.remaining = (this.bonus = this.extra = 0);
      return;
    }
    this.remaining = ((this.level + 1) * i - j);
    byte[] parts = MathUtil.splitTime(this.remaining);
    this.bonus = parts[0];
    this.extra = parts[1];
    this.percent = ((byte)(this.progress * 100 / this.duration));
  }

  public final void updateIcon()
  {
    if (this.imageId == 0)
    {
      this.icon = null;
      return;
    }
    if (this.imageId < 0)
    {
      this.icon = FarmScreen.getInstance().plotBackground;
      return;
    }
    switch (this.level)
    {
    case 0:
      this.icon = FarmScreen.getInstance().plotEmptyImage;
      return;
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
      Image image = Fonts.getStageImage(this.imageId, this.level);
      this.icon = ((image != null) && (image.getWidth() > 1) ? image : null);
    }
  }

  public final void reset()
  {
    this.imageId = 0;
    this.flags = 0;
    this.count = 0;
    this.stage = 0;
    this.slot = 0;
    this.level = 0;
    this.score = 0;
    this.mode = 0;
    this.progress = 0;
    this.duration = 0;
    this.group = 0;
    this.lives = 0;
    this.flag = 0;
    this.speed = 60;
  }
}
