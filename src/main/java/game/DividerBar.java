package game;

public final class DividerBar extends Widget
{
  public DividerBar()
  {
    layout.height = 4;
    layout.width = 30;
    height = layout.height;
    width = layout.width;
    focusable = false;
  }

  public final void paint()
  {
    ImageCache.drawCachedRect(MainCanvas.graphics, 0x4b779a, -1, 2, 0, width - 4 >> 1, 1, true);
    ImageCache.drawCachedRect(MainCanvas.graphics, -1, 0x4b779a, 2 + (width - 4 >> 1), 0, width - 4 >> 1, 1, true);
  }
}
