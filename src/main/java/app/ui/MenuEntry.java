/*
 * Menu entry for an item: it holds the item's id, name, count, level, screen position, tag and
 * category. refreshImage chooses its picture, using the alternate item image for drawMode 3 and
 * the regular item image for any other mode.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public class MenuEntry extends PacketSender {
    public int itemId;
    public String itemName;
    public int itemCount;
    public int itemLevel;

    public int drawMode = 0;
    public int flags = 0;

    public int xPos;
    public int yPos;

    public String tag;

    public byte category;

    public MenuEntry() {
        super(null);
    }

    /**
     * The image is replaced only when the lookup returns a non-null picture wider than 1 pixel.
     * Otherwise the previous image, possibly null, stays in place.
     */
    public final void refreshImage() {
        Image icon;

        switch (drawMode) {
        case 3:
            icon = Resources.getAltItemImage(itemId);
            break;
        case 1:
        case 2:
        default:
            icon = Resources.getItemImage(itemId);
            break;
        }

        // images of width 1 are placeholders
        if (icon != null && icon.getWidth() > 1) {
            this.image = icon;
            this.image.getWidth();
            this.image.getHeight();
        }
    }
}
