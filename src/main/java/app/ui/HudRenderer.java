/*
 * Draws heads-up elements onto the screen: an info line with name, level and percent, a progress
 * bar, a coin counter and a clock counter. It also holds reusable panel, border, tooltip,
 * tiled-strip and spinner primitives. The coin counter can animate: startScroll sets shared static
 * state, and each later drawInfo call advances it one step until it reaches the target, after
 * which the item's own value is shown again. The static initializer registers the class and clears
 * the animation flag, and clearStatics zeroes all animation and spinner state.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class HudRenderer {

  private static long offset;
  private static long startTime;
  private static long step;
  private static boolean animating;
  private static int frame;
  private static long lastFrameTime;

  static {
    Static.regClass(25);
    initStatics();
  }

  public static void drawInfo(ListItem2 itemData, int x, int y, boolean barVisible) {
    boolean visitingOther = itemData.ownerId != GameConfig.currentHost.ownerId;
    long shownValue = 0L;
    String levelText = " Lv." + itemData.level;
    // rawPercent holds hundredths: 1234 prints "12.34%", 1205 prints "12.05%" with the padding
    // zero, and 1200 prints "12%" because a zero remainder adds no fraction.
    if (itemData.rawPercent > 0) {
      String fraction = "";
      int integerPart = itemData.rawPercent % 100;
      if (integerPart > 0) {
        fraction = "." + (integerPart < 10 ? "0" : "") + integerPart;
      }

      levelText = levelText + " : " + itemData.rawPercent / 100 + fraction + "%";
    }

    // The name is prefixed only on screens wider than 180 pixels, or always when viewing another
    // owner's item, where space is not taken by the bar and counters.
    if (Screen.screenWidth > 180 || visitingOther) {
      levelText = itemData.name + levelText;
    }

    // When the item's owner differs from the current host's owner, only the text line is drawn;
    // the bar and both counters are skipped.
    if (visitingOther) {
      Resources.fonts.drawString(Screen.graphics,
              levelText,
              3,
              1,
              0);
      return;
    }
    Resources.fonts.drawString(Screen.graphics, levelText, 3, 1, 0);
    if (barVisible) {
      drawBar(3, 17, 70, 6, itemData.barCurrent, itemData.barMax);
    }

    // Each call shows offset, then moves it one step toward startTime. The animation stops once
    // less than one step remains, so startScroll(500) counts up by 10 per frame for about 50
    // frames.
    if (animating) {
      shownValue = offset;
      offset += step;
      if (step > 0L) {
        if (startTime - offset < step) {
          startTime = offset;
          animating = false;
        }
      } else if (startTime - offset > step) {
        startTime = offset;
        animating = false;
      }
    } else {
      shownValue = itemData.value;
    }

    String label;
    int labelWidth;
    if (shownValue >= 0L) {
      // The text's right edge stays 3 pixels from the screen edge, and the coin icon is centred
      // (HCENTER|TOP) 10 pixels to the left of the text start.
      label = MathUtil.formatTime(shownValue);
      labelWidth = Resources.fonts.stringWidth(label);
      Screen.graphics.drawImage(Resources.images.coinIcon, Screen.screenWidth - labelWidth - 13, 1,
              17);
      Resources.fonts.drawText(Screen.graphics, label, Screen.screenWidth - labelWidth - 3, 1,
              0, 20);
    }

    if (itemData.altValue >= 0L) {
      label = MathUtil.formatTime(itemData.altValue);
      labelWidth = Resources.fonts.stringWidth(label);
      // (Screen.frameCount % 10) >> 1 selects frames 0 to 4 of the 14-pixel-wide sheet, each held
      // for two frames.
      Screen.graphics.drawRegion(Resources.images.clockSheet, 14 * (Screen.frameCount % 10 >> 1), 0, 14, 14, 0,
              Screen.screenWidth - labelWidth - 13, 18, 17);
      Resources.fonts.drawText(Screen.graphics, label, Screen.screenWidth - labelWidth - 3, 18,
              0, 20);
    }
  }

  /**
   * total must be nonzero. For example, cur 30, total 120 and size 70 fill 17 pixels inside an
   * outline that is size+3 wide.
   */
  public static void drawBar(int x, int y, int size, int height, int cur, int total) {
    int fillWidth = cur * size / total;
    Screen.graphics.setColor(16777215);
    Screen.graphics.fillRect(x + 1, y + 1, size + 2, height - 1);
    Screen.graphics.setColor(800330);
    Screen.graphics.drawRect(x, y, size + 3, height);
    Screen.graphics.setColor(3398399);
    Screen.graphics.fillRect(x + 2, y + 2, fillWidth, height - 2);
  }

  /**
   * A white interior and white inner border sit inside a border drawn in the outer colour, one
   * pixel further out.
   */
  public static void drawPanel(int x, int y, int width, int height, Graphics graphics) {
    graphics.setColor(16777215);
    graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
    graphics.setColor(16777215);
    drawRoundedBorder(x + 1, y + 1, width - 2, height - 2, graphics);
    graphics.setColor(4857353);
    drawRoundedBorder(x, y, width, height, graphics);
  }

  public static void drawBox(int x, int y, int width, int height, Graphics graphics) {
    graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
    drawRoundedBorder(x, y, width, height, graphics);
  }

  /**
   * Draws a one-pixel outline whose corners are cut by a single diagonal pixel, giving rounded
   * corners. It draws in the caller's current colour and undoes the translate at the end.
   */
  public static void drawRoundedBorder(int x, int y, int width, int height, Graphics graphics) {
    graphics.translate(x, y);
    graphics.fillRect(1, 1, 1, 1);
    graphics.fillRect(2, 0, width - 4, 1);
    graphics.fillRect(width - 2, 1, 1, 1);
    graphics.fillRect(0, 2, 1, height - 4);
    graphics.fillRect(width - 1, 2, 1, height - 4);
    graphics.fillRect(1, height - 2, 1, 1);
    graphics.fillRect(width - 2, height - 2, 1, 1);
    graphics.fillRect(2, height - 1, width - 4, 1);
    graphics.translate(-x, -y);
  }

  public static void drawTooltip(Graphics graphics, int anchorX, int anchorY, int width, int height,
                                 int extra) {
    // Centres the box horizontally over the anchor and puts its bottom 10 pixels above it, leaving
    // room for the pointer. The left edge is clamped to between 0 and the last screen column, and
    // the top is clamped to 0.
    int startX = anchorX - (width >> 1);
    int startY = anchorY - 10 - height;
    if (startX < 0) {
      startX = 0;
    }

    if (startX > Screen.screenWidth - 1) {
      startX = Screen.screenWidth - 1;
    }

    if (startY < 0) {
      startY = 0;
    }

    graphics.setColor(16777215);
    graphics.fillRect(startX, startY, width, height);
    int leftX = anchorX - 4;
    int rightX = anchorX + 4;

    int labelHeight = anchorY - 10;
    graphics.fillTriangle(leftX, labelHeight, rightX, labelHeight, anchorX, anchorY);
    graphics.setColor(0);
    graphics.drawRect(startX - 1, startY - 1, width + 1, height + 1);

    // The black sides of the pointer are drawn, then a white line over its base joins the triangle
    // to the box.
    graphics.drawLine(leftX - 1, labelHeight, anchorX, anchorY + 1);
    graphics.drawLine(rightX + 1, labelHeight, anchorX, anchorY + 1);
    graphics.setColor(16777215);
    graphics.drawLine(leftX, labelHeight, rightX, labelHeight);

  }

  public static void startScroll(long amount) {
    // An amount of 500 starts the counter 500 below the host's game time. For amounts from 1 to 49
    // the step is 0, and drawInfo ends the animation on its first frame.
    offset = GameConfig.currentHost.gameTime - amount;
    startTime = GameConfig.currentHost.gameTime;
    step = amount / 50L;
    animating = true;
  }

  public static void drawTiledBackground(int x, int y, int width, int height, Graphics graphics) {
    Screen.graphics.setColor(14473688);
    drawBox(2, 2, width - 4, height - 4, graphics);
    int tileWidth = Resources.images.tileImage.getWidth();
    // One extra tile covers the remainder; a width of 176 with 40-pixel tiles draws 5 tiles over
    // 200 pixels.
    int tileCount = width / tileWidth + 1;

    for (int i = 0; i < tileCount; ++i) {
      Screen.graphics.drawImage(Resources.images.tileImage, tileWidth * i, 2, 0);
    }
  }

  public static void drawSpinner(Graphics graphics, int rx, int ry, int size) {
    graphics.drawRegion(Resources.images.spinnerSheet, 14 * frame, 0, 14, 14, 0, rx, ry,
            0);
    long now = System.currentTimeMillis();
    // Frame timing uses wall-clock time, so the two frames alternate about every 200 ms whatever
    // the draw rate.
    if (now - lastFrameTime > 200L) {
      frame = (frame + 1) % 2;
      lastFrameTime = now;
    }

  }

  public static void initStatics() {
    animating = false;
  }

  public static void clearStatics() {
    offset = 0L;
    startTime = 0L;
    step = 0L;
    animating = false;
    frame = 0;
    lastFrameTime = 0L;
  }
}
