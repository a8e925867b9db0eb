/*
 * Text bubble that sizes itself from a string in setText and is drawn above a point by draw. It
 * has a two-tone frame, corner pieces from the frame sheet and an optional tail. draw does nothing
 * until setText has run at least once.
 */
package game;

public final class SpeechBubble
{
  private String lines[];
  public int width;
  public int height;
  private int lineHeight;

  public final void setText(String s)
  {
    lineHeight = Fonts.smallFont.getHeight() - 1;
    width = Fonts.smallFont.stringWidth(s);
    // Text wider than 80 px is wrapped, while narrower text stays on a single line.
    if(width > 80)
    {
      // narrow the bubble until it is at most twice as wide as its text is tall
      for(int i = width; i >= 40; i -= 10)
      {
        // i divided by the estimated height width * lineHeight / i gives the aspect ratio, and the
        // widest candidate with a ratio of at most 2 wins. For 200 px of text with lineHeight 12,
        // 90 gives 90 / 26 = 3 and 80 gives 80 / 30 = 2, so the text wraps at 80. If no candidate
        // qualifies, the width stays at the full text width.
        int lines = i / (width * lineHeight / i);
        if(lines > 2)
          continue;
        width = i;
        break;
      }

      lines = Fonts.smallFont.wrap(s, width);
      // After wrapping, the width shrinks to the widest actual line, and the height is the line
      // count times lineHeight plus 8.
      width = 0;
      for(int i = 0; i < lines.length; i++)
      {
        int w = Fonts.smallFont.stringWidth(lines[i]);
        if(width < w)
          width = w;
      }

      height = lines.length * lineHeight + 8;
    }
    else
    {
      lines = new String[1];
      lines[0] = s;
      height = lineHeight + 10;
    }

    // Widths below 30 become 40, and the rest get 10 px of padding, so text 20 px wide gives 40
    // and text 50 px wide gives 60.
    width = width < 30 ? 40 : width + 10;
  }

  public final void draw(int i, int j, boolean flag)
  {
    if(lines == null)
      return;
    // (i, j) is the tail tip: the bubble is centred on i, with its bottom 6 px above j.
    i -= width >> 1;
    j -= height + 6;
    Display2.graphics.translate(i, j);
    Display2.graphics.setColor(0xf3f1ef);
    Display2.graphics.fillRect(2, 2, width - 4, height - 4);
    for(int l = 0; l < lines.length; l++)
    {
      if(l < lines.length)
        Fonts.smallFont.drawString(Display2.graphics, lines[l], width >> 1, 2 + l * lineHeight, 0x11);
    }
    if(flag)
      drawFrame(width, height, width >> 1);
    else
      drawFrame(width, height, -1);
    Display2.graphics.translate(-i, -j);
  }

  /**
   * The frame is a black outer outline and a white inner one, plus 2x2 corner pieces. A tailX
   * above 0 adds a 5x7 tail whose top is centred at tailX and hangs below the bottom edge; -1
   * leaves the tail out.
   */
  private static void drawFrame(int width, int height, int tailX)
  {
    Display2.graphics.setColor(0);
    Display2.graphics.drawLine(3, 0, width - 4, 0);
    Display2.graphics.fillRect(0, 3, 1, height - 6);
    Display2.graphics.fillRect(3, height - 1, width - 6, 1);
    Display2.graphics.fillRect(width - 1, 3, 1, height - 6);
    Display2.graphics.setColor(0xffffff);
    Display2.graphics.drawLine(3, 1, width - 4, 1);
    Display2.graphics.fillRect(1, 3, 1, height - 6);
    Display2.graphics.fillRect(3, height - 2, width - 6, 1);
    Display2.graphics.fillRect(width - 2, 3, 1, height - 6);
    Display2.graphics.drawRegion(Fonts.icons.frameSheet, 0, 0, 2, 2, 0, 1, 1, 0);
    Display2.graphics.drawRegion(Fonts.icons.frameSheet, 2, 0, 2, 2, 0, width - 3, 1, 0);
    Display2.graphics.drawRegion(Fonts.icons.frameSheet, 0, 2, 2, 2, 0, 1, height - 3, 0);
    Display2.graphics.drawRegion(Fonts.icons.frameSheet, 2, 2, 2, 2, 0, width - 3, height - 3, 0);
    if(tailX > 0)
      Display2.graphics.drawRegion(Fonts.icons.frameSheet, 0, 4, 5, 7, 0, tailX, height - 2, 17);
  }

  /**
   * Draws a white, tail-less bubble frame with its top-left corner at (x, y).
   */
  public static void drawBox(int ignored, int x, int y, int width, int height)
  {
    Display2.graphics.translate(x, y);
    Display2.graphics.setColor(0xffffff);
    Display2.graphics.fillRect(2, 2, width - 4, height - 4);
    drawFrame(width, height, -1);
    Display2.graphics.translate(-x, -y);
  }
}
