/*
 * List entry that paints an icon item and, when its owner is in mode 1, overlays status marks for
 * the Item held in its command data, plus an optional caption along the bottom.
 */
package game;

public final class CharacterLabel extends IconItem
{
  private final ItemListScreen owner;
  private int labelWidth;
  int lineCount;
  String label;

  public CharacterLabel(ItemListScreen owner, String s, Font font)
  {
    super(s, font);
    this.owner = owner;
    // The badge width is read once here and reused on every paint to right-align the badge.
    labelWidth = Fonts.icons.badgeImage.getWidth();
    Fonts.icons.badgeImage.getHeight();
  }

  public final void paint()
  {
    super.paint();
    switch(owner.mode)
    {
    case 1:
      Item m = (Item)command.data;
      // A selected item gets the badge. Otherwise a lock is shown when the item's gender is not -1
      // and differs from the player's.
      if(m.selected)
        Display2.graphics.drawImage(Fonts.icons.badgeImage, width - labelWidth - (Layout.gap << 1), Layout.gap << 1, 0);
      else
      if(m.gender != Session.player.gender && m.gender != -1)
        Display2.graphics.drawImage(Fonts.icons.lockImage, width - Fonts.icons.lockImage.getWidth() - (Layout.gap << 1), Layout.gap << 1, 0);
      // The caption is drawn only when lineCount is above 1, centred horizontally and one gap
      // above the bottom edge.
      if(lineCount > 1)
        Fonts.nameFont.drawString(Display2.graphics, label, width >> 1, (height - Fonts.nameFont.getHeight()) - Layout.gap, 0x11);
      break;
    }
  }
}
