/*
 * Floating popup that shows price, amount and type values beside coin, gem and level icons. Each
 * update moves it up two pixels, and it deactivates three seconds after creation. A static counter
 * staggers each new popup's starting row by 8 pixels and wraps after five popups, so successive
 * popups start on different rows. The gem and level icons cycle through five 14-pixel frames.
 */
package app.ui;

public final class Effect extends Animator {

  private static int count;

  private long start_time;

  private long last_frame_time;

  private int frame;

  private int type;

  private long price;

  private long amount;

  private int y;

  private int priceWidth;
  private int amountWidth;
  private int typeWidth;
  private int totalWidth;

  static
  {
    Static.regClass(39);
    cinitclone();
  }

  public Effect(int type, long price, long amount)
  {
    frame = 0;
    // An all-zero effect skips setup: count is not bumped and start_time stays 0, so its first
    // update deactivates it.
    if (type == 0 && price == 0L && amount == 0L)
      return;
    count++;
    start_time = System.currentTimeMillis();
    this.type = type;
    this.price = price;
    this.amount = amount;
    // The row uses count after the increment. Example: with count now 1, y is centerY - 16 + 8 =
    // centerY - 8. With count 5, y is centerY + 24, and count is then reset to 0.
    y = Display2.centerY - 16 + (count << 3);
    if (count > 4)
      count = 0;
    priceWidth = Resources.smallFont.stringWidth(Texts.get(80) + price);
    amountWidth = Resources.smallFont.stringWidth(Texts.get(80) + amount);
    typeWidth = Resources.smallFont.stringWidth(Texts.get(80) + type);
    totalWidth = Resources.smallFont.stringWidth(Texts.get(80) + price) + 4 + 14;
  }

  public final void paint() {
    int x = Display2.centerX - (totalWidth >> 1);
    if (price != 0L) {
      String s = null;
      if (price > 0L)
        s = Texts.get(80) + price;
      else
        s = Long.toString(price);
      Resources.smallFont.drawText(Display2.graphics, s, x, y, 0);
      Display2.graphics.drawImage(Resources.sprites.coinIcon, x + priceWidth, y, 0);
    }
    if (amount != 0L) {
      String s1 = null;
      if (amount > 0L)
        s1 = Texts.get(80) + amount;
      else
        s1 = Long.toString(amount);
      Resources.smallFont.drawText(Display2.graphics, s1, x, y, 0);
      Display2.graphics.drawRegion(Resources.sprites.gemIcon, frame * 14, 0, 14, 14, 0, x + amountWidth, y, 0);
    }
    if (type != 0) {
      Resources.smallFont.drawText(Display2.graphics, Texts.get(80) + type, x, y + 20, 0);
      Display2.graphics.drawRegion(Resources.sprites.levelIcon, frame * 14, 0, 14, 14, 0, x + typeWidth + 4, y + 20, 0);
    }
  }

  public final void update(long time) {
    long current_time = System.currentTimeMillis();
    if (current_time - start_time > 3000L)
    {
      active = false;
      return;
    }
    y -= 2;
    // The frame advances at most once per 100 ms and wraps through 0..4, selecting the 14-pixel
    // column of the gem and level strips.
    if (current_time - last_frame_time > 100L)
    {
      frame = (frame + 1) % 5;
      last_frame_time = current_time;
    }
  }

  public static void cinitclone() {
    count = 0;
  }

  public static void clears() {
    count = 0;
  }

}
