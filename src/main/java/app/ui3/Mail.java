/*
 * List entry for a mail item that supplies its icon, blinking marker and title to a MenuItemInfo
 * list.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class Mail implements MenuItemInfo {

    public String title;
    public String subtitle;
    public int flags;
    public int state;
    Image image;
    Image blinkImage;
    public boolean selected;
    public byte status;
    String customTitle;
    boolean alternate;

    public Mail() {
        status = 0;
    }

    public final Image getIcon() {
        if (image != null) {
            return image;
        }
        // Falls back to the shared mail icons: index 1 when selected, 0 otherwise.
        return InboxScreen.mailIcons[selected ? 1 : 0];
    }

    public final Image getSelectedIcon() {
        // tick % 30 above 5 shows blinkImage on 24 of every 30 ticks. For example, tick 32 gives
        // 2, so the flag marker or null is used instead.
        if (blinkImage != null && GameCanvas.tick % 30 > 5) {
            return blinkImage;
        }
        if (flags != 0) {
            if (alternate) {
                return Assets.instance.markerIconAlt;
            }
            return Assets.instance.markerIcon;
        }
        return null;
    }

    public final String getTitle() {
        if (customTitle != null) {
            return customTitle;
        }
        // Status 5 replaces the stored title with a fixed built-in string, unless customTitle is
        // set.
        if (status == 5) {
            return "H\u1ec7 th\u1ed1ng";
        }
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getLabel() {
        return "";
    }

    public final String getHint() {
        return null;
    }
}
