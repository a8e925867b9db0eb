package game;

public final class CharacterLabel extends IconItem
{
  private final ItemListScreen owner;
  private int labelWidth;
  int lineCount;
  String label;

  public CharacterLabel(ItemListScreen owner, String s, BitmapFont font)
  {
    super(s, font);
    this.owner = owner;
    labelWidth = Resources.images.badgeImage.getWidth();
    Resources.images.badgeImage.getHeight();
  }

  public final void paint()
  {
    super.paint();
    switch(owner.mode)
    {
    case 1:
      InventoryItem m = (InventoryItem)entry.selected;
      if(m.equipped)
        MainCanvas.graphics.drawImage(Resources.images.badgeImage, width - labelWidth - (UiMetrics.margin << 1), UiMetrics.margin << 1, 0);
      else
      if(m.ownerId != Game.clock.partyId && m.ownerId != -1)
        MainCanvas.graphics.drawImage(Resources.images.lockImage, (width - UiMetrics.margin) << 1, UiMetrics.margin << 1, 0);
      if(lineCount > 1)
        Resources.labelFont.drawString(MainCanvas.graphics, label, width >> 1, (height - Resources.labelFont.getHeight()) - UiMetrics.margin, 0x11);
      break;
    }
  }
}
