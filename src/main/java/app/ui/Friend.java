/*
 * Models a contact entry for a skinned list, where the icon, hover icon and title each come from a
 * per-item override first and fall back to a shared default.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class Friend implements SkinProvider {
    public String title;
    public int level;
    String overrideName;
    public int status;
    boolean active;

    public Friend() {             // field defaults: type=0
        this.type = 0;
    }

    public byte type;
    Image blinkImage;
    Image customImage;

    public final Image getIcon() {
        if (this.customImage != null) {
            return this.customImage;
        }
        // With no custom image, useAltIcon selects entry 1 of the shared icons array, and
        // otherwise entry 0.
        return MessageScreen.icons[this.useAltIcon ? 1 : 0];
    }

    public final Image getHoverIcon() {
        // The blink image shows only when the tick modulo 30 is above 5. Tick 37 gives 7 and shows
        // it, while tick 62 gives 2 and hides it, so it drops out briefly each cycle.
        if (this.blinkImage != null && Display2.blinkTick % 30 > 5) {
            return this.blinkImage;
        }
        // A nonzero status shows the active or inactive marker, and status 0 gives no hover icon
        // at all.
        if (this.status != 0) {
            return this.active ? Resources.defaults.activeIcon : Resources.defaults.inactiveIcon;
        }
        return null;
    }

    public final String getTitle() {
        if (this.overrideName != null) {
            return this.overrideName;
        }
        if (this.type == 5) {
            return "Hệ thống";
        }
        return this.title;
    }

    public final String getSubtitle() {
        return this.description;
    }

    public final String getKey() {
        return "";
    }

    public final String getTooltip() {
        return null;
    }

    public String description;
    public boolean useAltIcon;
}
