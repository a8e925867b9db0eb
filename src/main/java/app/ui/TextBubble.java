/*
 * Wraps text into a framed bubble, and setText must run before draw. setText splits the text,
 * sizes the bubble and stores the lines. draw renders the bubble above a point with an optional
 * tail. drawFrame supplies the two-tone border and corner sprites, which drawBubbleBox also uses
 * for stand-alone boxes.
 */
package app.ui;

public final class TextBubble {

  public int width;
  public int height;
  private int lineHeight;
  private String[] lines;

  public final void setText(String text) {
    this.lineHeight = Resources.smallFont.getHeight() - 1;
    this.width = Resources.smallFont.stringWidth(text);
    int w;
    if (this.width > 80) {
      // narrow the bubble until it is at most about twice as wide as the wrapped text is tall
      for (int fitWidth = this.width; fitWidth >= 40; fitWidth -= 10) {
        // The ratio compares width to wrapped height. A 200-pixel text with line height 11 fails
        // until fitWidth 80, where 2200/80 = 27 and 80/27 = 2. If nothing fits down to 40, the
        // full width stays.
        int ratio = fitWidth / (this.width * this.lineHeight / fitWidth);
        if (ratio <= 2) {
          this.width = fitWidth;
          break;
        }
      }
      this.lines = Resources.smallFont.wrapText(text, this.width);

      // The width is reset to the widest wrapped line, which can be narrower than the wrap width.
      this.width = 0;
      for (int i = 0; i < this.lines.length; ++i) {
        w = Resources.smallFont.stringWidth(this.lines[i]);
        if (this.width < w) {
          this.width = w;
        }
      }
      this.height = this.lineHeight * this.lines.length + 8;
    } else {
      this.lines = new String[1];
      this.lines[0] = text;
      this.height = this.lineHeight + 10;
    }

    // Adds 10 pixels of padding, except that any width under 30 becomes a fixed 40.
    this.width = this.width < 30 ? 40 : this.width + 10;
  }

  public final void draw(int x, int y, boolean gradient) {
    if (this.lines == null) {
      return;
    }
    int startX = x - (this.width >> 1);
    // The bubble ends 6 pixels above y, leaving space for the tail.
    int startY = y - this.height - 6;
    Screen.graphics.translate(startX, startY);

    Screen.graphics.setColor(15987183);
    Screen.graphics.fillRect(2, 2, this.width - 4, this.height - 4);

    for (int i = 0; i < this.lines.length; ++i) {
      if (i < this.lines.length) {
        Resources.smallFont.drawString(Screen.graphics, this.lines[i], this.width >> 1, 2 + i * this.lineHeight,
                17);
      }
    }
    // A gradient draw puts the tail at the horizontal centre. Passing -1 leaves it out, since
    // drawFrame draws a tail only for a positive x.
    if (gradient) {
      drawFrame(this.width, this.height, this.width >> 1);
    } else {
      drawFrame(this.width, this.height, -1);
    }
    Screen.graphics.translate(-startX, -startY);
  }

  private static void drawFrame(int frameWidth, int frameHeight, int positionX) {
    Screen.graphics.setColor(0);
    // The sides stop 3 pixels short of each corner, where 2×2 corner pieces from the sprite sheet
    // fill in.
    Screen.graphics.drawLine(3, 0, frameWidth - 4, 0);
    Screen.graphics.fillRect(0, 3, 1, frameHeight - 6);
    Screen.graphics.fillRect(3, frameHeight - 1, frameWidth - 6, 1);
    Screen.graphics.fillRect(frameWidth - 1, 3, 1, frameHeight - 6);
    // The white inner line sits one pixel inside the black outline.
    Screen.graphics.setColor(16777215);
    Screen.graphics.drawLine(3, 1, frameWidth - 4, 1);
    Screen.graphics.fillRect(1, 3, 1, frameHeight - 6);
    Screen.graphics.fillRect(3, frameHeight - 2, frameWidth - 6, 1);
    Screen.graphics.fillRect(frameWidth - 2, 3, 1, frameHeight - 6);
    Screen.graphics.drawRegion(Resources.images.spriteSheet, 0, 0, 2, 2, 0, 1, 1, 0);
    Screen.graphics.drawRegion(Resources.images.spriteSheet, 2, 0, 2, 2, 0, frameWidth - 3, 1, 0);
    Screen.graphics.drawRegion(Resources.images.spriteSheet, 0, 2, 2, 2, 0, 1, frameHeight - 3, 0);
    Screen.graphics.drawRegion(Resources.images.spriteSheet, 2, 2, 2, 2, 0, frameWidth - 3, frameHeight - 3, 0);
    if (positionX > 0) {
      // The 5×7 tail region is centred on positionX at the bottom edge.
      Screen.graphics
              .drawRegion(Resources.images.spriteSheet, 0, 4, 5, 7, 0, positionX, frameHeight - 2, 17);

    }
  }

  public static void drawBubbleBox(int fill, int startX, int startY, int frameWidth,
                                   int frameHeight) {
    // Fills the interior white and draws the frame without a tail, undoing the translation
    // afterward.
    Screen.graphics.translate(startX, startY);
    Screen.graphics.setColor(16777215);
    Screen.graphics.fillRect(2, 2, frameWidth - 4, frameHeight - 4);
    drawFrame(frameWidth, frameHeight, -1);
    Screen.graphics.translate(-startX, -startY);
  }
}
