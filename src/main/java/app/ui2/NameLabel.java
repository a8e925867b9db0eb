/*
 * Check box label that, when its owner list has type 1, overlays status for Game2.selectedItem: a
 * bubble at top right if the item is equipped, otherwise an arrow if another owner holds it
 * (ownerId neither the current player nor -1). When lineCount exceeds 1 it also draws text centred
 * along the bottom.
 */
package app.ui2;

public final class NameLabel extends CheckBox {
    int lineCount;
    String text;
    private final ItemListScreen2 owner;
    private int labelWidth;

    public NameLabel(ItemListScreen2 owner, String name, TextRenderer font) {
        super(name, font);
        this.owner = owner;
        labelWidth = Assets.images.bubbleImage.getWidth();
        Assets.images.bubbleImage.getHeight();
    }

    public final void drawOverlay() {
        super.drawOverlay();
        // Owner types other than 1 get only the base overlay.
        switch (owner.type) {
            case 1:
                Item item;
                if ((item = (Item) Game2.selectedItem).equipped) {
                    Screen.graphics.drawImage(Assets.images.bubbleImage, width - labelWidth - (Layout.margin << 1), Layout.margin << 1, 0);
                } else if (item.ownerId != AppConfig.currentServer.playerId && item.ownerId != -1) {
                    Screen.graphics.drawImage(Assets.images.arrowImage, width - Assets.images.arrowImage.getWidth() - (Layout.margin << 1), Layout.margin << 1, 0);
                }
                if (lineCount > 1) {
                    Assets.nameFont.drawString(Screen.graphics, text, width >> 1, height - Assets.nameFont.getHeight() - Layout.margin, 17);
                }
                return;
            default:
        }
    }
}
