/*
 * Supplies the icon, badge and title of one list entry, with fallbacks for each when no specific
 * value is set.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * Пункт списка с иконкой, мигающим значком и подписью.
 */
public final class MenuItem2 implements IconSource {

    public int rank;
    public int level;
    public boolean highlighted;
    public byte kind = 0;
    String label;
    public String caption;
    Image image;
    Image blinkImage;
    boolean alert;
    public String hint;

    public final Image getIcon() {
        if (image != null) {
            return image;
        }
        // With no image of its own, the entry shows state icon 1 when highlighted and icon 0
        // otherwise.
        return Dialog.stateIcons[highlighted ? 1 : 0];
    }

    public final Image getIconHover() {
        // frame % 30 > 5 holds for frames 6..29 of each 30-frame cycle, so the blink image is
        // hidden for six frames in thirty; frame 32 gives 2 and falls through to the badge check.
        if (blinkImage != null && Display2.frame % 30 > 5) {
            return blinkImage;
        }
        if (level != 0) {
            if (alert) {
                return Fonts.icons.alertBadgeIcon;
            }
            return Fonts.icons.badgeIcon;
        }
        return null;
    }

    public final String getTitle() {
        if (label != null) {
            return label;
        }
        // A label overrides everything; without one, kind 5 entries get a fixed title instead of
        // caption.
        if (kind == 5) {
            return "Hệ thống";
        }
        return caption;
    }

    public final String getSubtitle() {
        return hint;
    }

    public final String getHint() {
        return "";
    }

    public final String getDetail() {
        return null;
    }
}
