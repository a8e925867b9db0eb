/*
 * Non-focusable 30-by-4 separator whose paint draws two one-pixel-high halves, using the same
 * colour pair in swapped order so the pattern mirrors about the centre.
 */
package game;

public final class DividerBar extends Widget
{
  public DividerBar()
  {
    contentSize.height = 4;
    contentSize.width = 30;
    height = contentSize.height;
    width = contentSize.width;
    focusable = false;
  }

  public final void paint()
  {
    ImageCache.drawCachedRect(Display2.graphics, 0x4b779a, -1, 2, 0, width - 4 >> 1, 1, true);
    // Each half is (width - 4) / 2 wide after a 2-pixel margin, so at width 30 the halves cover x
    // 2 to 15 and 15 to 28.
    ImageCache.drawCachedRect(Display2.graphics, -1, 0x4b779a, 2 + (width - 4 >> 1), 0, width - 4 >> 1, 1, true);
  }
}
