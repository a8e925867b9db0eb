/*
 * Button that, in list mode 1, overlays the state of the globally selected item. It shows an
 * equipped icon, or else a lock when the item's owner id is neither the host's player id nor -1. A
 * centred count label is added when count exceeds 1.
 */
package app.ui;

public final class NameLabel extends Button {

  int count;
  String label;
  private int labelWidth;
  private final ItemListScreen item;

  public NameLabel(ItemListScreen dashboardList, String title, Font iconFont) {
    super(title, iconFont);
    this.item = dashboardList;
    // Cached so the equipped icon can be right-aligned inside twice the padding.
    this.labelWidth = Resources.images.equippedIcon.getWidth();
    Resources.images.equippedIcon.getHeight();
  }

  public final void paint() {
    super.paint();
    switch (this.item.mode) {
      case 1:
        // Reads Game2.selectedItem rather than any data of this button, so the selection must be
        // an Item whenever mode is 1.
        Item selectedItem = (Item) Game2.selectedItem;
        if (selectedItem.equipped) {
          Screen.graphics.drawImage(Resources.images.equippedIcon,
                  this.width - this.labelWidth - (Config.padding << 1),
                  Config.padding << 1, 0);
        } else if (selectedItem.ownerId != GameConfig.currentHost.playerId && selectedItem.ownerId != -1) {
          Screen.graphics.drawImage(Resources.images.lockedIcon, this.width - Resources.images.lockedIcon.getWidth() - (Config.padding << 1),
                  Config.padding << 1, 0);
        }

        if (this.count > 1) {
          Resources.labelFont.drawString(Screen.graphics, this.label, this.width >> 1,
                  this.height - Resources.labelFont.getHeight() - Config.padding, 17);
        }
        break;
      default:
        break;
    }
  }
}
