/*
 * An item cell that, after the base paint, adds status marks when the owner's type is 1. An
 * equipped BonusPanel gets the badge at the top right. Otherwise a panel with an owner id other
 * than the local id and -1 gets the alternate image. The count text is added when count exceeds 1.
 */
package app.ui3;

public final class ItemBadge extends app.ui3.Frame {
    int count;
    private int iconWidth;
    String text;
    private final app.ui3.ItemListScreen owner;

    public ItemBadge(app.ui3.ItemListScreen owner, String str, app.ui3.Font font) {
        super(str, font);
        this.owner = owner;
        // Width is cached once to place the badge against the right edge, inset by two paddings.
        this.iconWidth = app.ui3.Assets.images.badgeImage.getWidth();
        app.ui3.Assets.images.badgeImage.getHeight();
    }

    public final void paint() {
        super.paint();
        switch (owner.type) {
            case 1:
                app.ui3.BonusPanel bp = (app.ui3.BonusPanel) this.detail.item;
                if (bp.equipped) {
                    app.ui3.GameCanvas.graphics.drawImage(app.ui3.Assets.images.badgeImage,
                            this.width - this.iconWidth - (app.ui3.UiPainter.padding << 1),
                            app.ui3.UiPainter.padding << 1, 0);
                } else if (bp.ownerId != app.ui3.AppConfig.recordConfig.localId && bp.ownerId != -1) {
                    app.ui3.GameCanvas.graphics.drawImage(app.ui3.Assets.images.altImage,
                            this.width - app.ui3.Assets.images.altImage.getWidth() - (app.ui3.UiPainter.padding << 1),
                            app.ui3.UiPainter.padding << 1, 0);
                }
                if (this.count > 1) {
                    // Centered on the cell (anchor 17), one line height plus one padding above the
                    // bottom edge.
                    app.ui3.Assets.titleFont.drawText(app.ui3.GameCanvas.graphics, this.text,
                            this.width >> 1,
                            this.height - app.ui3.Assets.titleFont.getLineHeight() - app.ui3.UiPainter.padding,
                            17);
                    break;
                }
                break;
        }
    }
}
