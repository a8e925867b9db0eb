/*
 * Static HUD and frame-drawing helpers that share the MIDP graphics. drawPlayerInfo writes the
 * name line and, for the local player, an energy bar plus coin and experience counters. showGain
 * starts a coin count-up held in the static animation fields, which later drawPlayerInfo calls
 * step through and clears resets.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class UiPainter
{
  private static long offsetTime;
  private static long endTime;
  private static long speed;
  private static boolean animating;
  private static int frame;
  private static long lastFrameTime;

  static
  {
    // Registers the class with Static under id 25, then sets the initial animation state.
    Static.regClass(25);
    cinitclone();
  }

  public UiPainter()
  {
  }

  public static void drawPlayerInfo(ServerInfo info, int x, int y, boolean isBattle)
  {
    boolean isOther = info.id != Session.player.id;
    // progress is in hundredths of a percent. 1234 shows " : 12.34%", 1205 shows "12.05%", 1200
    // shows "12%", and 0 or less shows nothing.
    int progress = info.progress % 100;
    String progressStr = info.progress > 0 ? new StringBuffer().append(" : ").append(String.valueOf(info.progress / 100))
      .append(progress > 0 ? new StringBuffer().append(".").append(progress < 10 ? "0" : "").append(progress).toString() : "")
      .append("%").toString() : "";
    String nameLabel = new StringBuffer().append(" Lv.").append(info.level).append(progressStr).toString();
    // The name is prefixed only on screens wider than 180 or for another player. Other players get
    // only this line, because the method returns right after it.
    if(Display2.width > 180 || isOther)
      nameLabel = new StringBuffer().append(info.name).append(nameLabel).toString();
    Fonts.hudFont.drawString(Display2.graphics, nameLabel, 3, 1, 0);
    if(isOther)
      return;
    if(isBattle)
      drawBar(3, 17, 70, 6, info.energy, info.maxEnergy);
    long msLeft;
    // While animating, the shown coin value is offsetTime, which moves by speed on each call. The
    // animation ends once less than one step remains, and info.coins is shown from then on. A
    // negative speed counts down, and a zero speed stops after a single frame.
    if(animating)
    {
      msLeft = offsetTime;
      offsetTime += speed;
      if(speed > 0L)
      {
        if(endTime - offsetTime < speed)
        {
          endTime = offsetTime;
          animating = false;
        }
      } else
      {
        if(speed == 0L || endTime - offsetTime > speed)
        {
          endTime = offsetTime;
          animating = false;
        }
      }
    } else
    {
      msLeft = info.coins;
    }
    // A negative value hides a counter. Each counter is right-aligned 3 px from the screen edge,
    // with its icon to the left of the text.
    if(msLeft >= 0L)
    {
      String timeStr = MathUtil.format(msLeft);
      int timeWidth = Fonts.hudFont.stringWidth(timeStr);
      Display2.graphics.drawImage(Fonts.icons.coinImage, Display2.width - timeWidth - 13, 1, 0x11);
      Fonts.hudFont.drawString(Display2.graphics, timeStr, Display2.width - timeWidth - 3, 1, 0, 20);
    }
    if(info.experience >= 0L)
    {
      String elapsedStr = MathUtil.format(info.experience);
      int elapsedWidth = Fonts.hudFont.stringWidth(elapsedStr);
      // The sheet frame is (frame % 10) / 2, so five 14-px frames are each held for two frames.
      Display2.graphics.drawRegion(Fonts.icons.tickSheet, 14 * ((Display2.frame % 10) >> 1), 0, 14, 14, 0, Display2.width - elapsedWidth - 13, 18, 0x11);
      Fonts.hudFont.drawString(Display2.graphics, elapsedStr, Display2.width - elapsedWidth - 3, 18, 0, 20);
    }
  }

  public static void drawBar(int x, int y, int w, int h, int value, int max)
  {
    // The fill width is proportional: a value of 30 out of max 120 over w 70 fills 17 px. max must
    // be non-zero or the division throws.
    int filledW = value * w / max;
    Display2.graphics.setColor(0xffffff);
    Display2.graphics.fillRect(x + 1, y + 1, w + 2, h - 1);
    Display2.graphics.setColor(0xc364a);
    // The outline is w + 3 wide, so it encloses the 1-px white inset and the fill, which starts 2
    // px in.
    Display2.graphics.drawRect(x, y, w + 3, h);
    Display2.graphics.setColor(0x33daff);
    Display2.graphics.fillRect(x + 2, y + 2, filledW, h - 2);
  }

  /**
   * Draws a white interior, a white inner border and a dark brown outer border.
   */
  public static void drawBox(int x, int y, int w, int h, Graphics g)
  {
    g.setColor(0xffffff);
    g.fillRect(x + 2, y + 2, w - 4, h - 4);
    g.setColor(0xffffff);
    drawBorder(x + 1, y + 1, w - 2, h - 2, g);
    g.setColor(0x4a1e09);
    drawBorder(x, y, w, h, g);
  }

  /**
   * Fills and outlines the card in whatever colour is already set on g.
   */
  public static void drawCard(int x, int y, int w, int h, Graphics g)
  {
    g.fillRect(x + 1, y + 1, w - 2, h - 2);
    drawBorder(x, y, w, h, g);
  }

  /**
   * Outlines w by h in the current colour and cuts each corner with a single diagonal pixel, which
   * gives rounded corners.
   */
  public static void drawBorder(int x, int y, int w, int h, Graphics g)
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

  /**
   * The box is w by h with its bottom 10 px above (x, y), centred on x. Its left edge is clamped
   * to 0..screen width - 1 and its top to at least 0.
   */
  public static void drawBubble(Graphics g, int x, int y, int w, int h, int arrowH)
  {
    int left = x - (w >> 1);
    int top = (y - 10) - h;
    if(left < 0)
      left = 0;
    if(left > Display2.width - 1)
      left = Display2.width - 1;
    if(top < 0)
      top = 0;
    g.setColor(0xffffff);
    g.fillRect(left, top, w, h);
    int arrowStartX = x - 4;
    int arrowEndX = x + 4;
    int arrowTopY = y - 10;
    // An 8-px-wide white pointer runs down to (x, y), edged in black. The final white line erases
    // the box outline where the pointer joins it.
    g.fillTriangle(arrowStartX, arrowTopY, arrowEndX, arrowTopY, x, y);
    g.setColor(0);
    g.drawRect(left - 1, top - 1, w + 1, h + 1);
    g.drawLine(arrowStartX - 1, arrowTopY, x, y + 1);
    g.drawLine(arrowEndX + 1, arrowTopY, x, y + 1);
    g.setColor(0xffffff);
    g.drawLine(arrowStartX, arrowTopY, arrowEndX, arrowTopY);
  }

  /**
   * Counts up from coins - duration to coins in steps of duration / 50, over about 50 calls. With
   * 500, the count starts 500 below and rises by 10 per call; values under 50 give a zero step and
   * show for only one frame.
   */
  public static void showGain(long duration)
  {
    offsetTime = Session.player.coins - duration;
    endTime = Session.player.coins;
    speed = duration / 50L;
    animating = true;
  }

  public static void drawTiledBackground(int x, int y, int w, int h, Graphics g)
  {
    Display2.graphics.setColor(0xdcd9d8);
    drawCard(2, 2, w - 4, h - 4, g);
    int tileW = Fonts.icons.tile.getWidth();
    // One extra tile covers the remainder: w 100 with 32-px tiles draws 4 tiles covering 128 px.
    int tileCount = w / tileW + 1;
    for(int i = 0; i < tileCount; i++)
      Display2.graphics.drawImage(Fonts.icons.tile, i * tileW, 2, 0);
  }

  /**
   * Two-frame spinner driven by wall-clock time. It flips after more than 200 ms, whatever the
   * frame rate.
   */
  public static void drawAnimatedIcon(Graphics g, int x, int y, int w)
  {
    g.drawRegion(Fonts.icons.spinnerSheet, frame * 14, 0, 14, 14, 0, x, y, 0);
    long now = System.currentTimeMillis();
    if(now - lastFrameTime > 200L)
    {
      frame = (frame + 1) % 2;
      lastFrameTime = now;
    }
  }

  public static void cinitclone()
  {
    animating = false;
  }

  /**
   * Zeroes every static field, including the spinner frame and timing.
   */
  public static void clears()
  {
    offsetTime = 0L;
    endTime = 0L;
    speed = 0L;
    animating = false;
    frame = 0;
    lastFrameTime = 0L;
  }
}
