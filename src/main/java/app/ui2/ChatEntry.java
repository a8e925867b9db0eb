/*
 * Adapts a chat list row to the Themed interface, preferring per-entry overrides over shared icons
 * and fields. getFocusImage reads the shared tick counter, so its result changes over time.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class ChatEntry implements Themed {
    public byte kind;
    public String title;
    public String subtitle;
    public int count;
    public int statusCode;
    Image customIcon;
    Image blinkIcon;
    public boolean selected;
    String customText;
    boolean useAltIcon;

    public ChatEntry() {
        this.kind = 0;
    }

    @Override
    public final Image getImage() {
        if (this.customIcon != null) {
            return this.customIcon;
        }
        // Used only without a custom icon: a selected entry takes index 1 of the shared array, an
        // unselected one index 0.
        return MessageScreen.entryIcons[this.selected ? 1 : 0];
    }

    @Override
    public final Image getFocusImage() {
        // The blink icon is shown for most of each 30-tick cycle.
        if (this.blinkIcon != null && Screen.tickCount % 30 > 5) {
            return this.blinkIcon;
        }
        // Reached with no blink icon, or on ticks 0 to 5 of each cycle (6 of 30). A nonzero status
        // then shows the status icon, or its alternate when useAltIcon is set.
        if (this.statusCode != 0) {
            if (this.useAltIcon) {
                return Assets.instance.statusIconAlt;
            }
            return Assets.instance.statusIcon;
        }
        return null;
    }

    @Override
    public final String getName() {
        if (this.customText != null) {
            return this.customText;
        }
        // customText overrides everything; otherwise kind 5 replaces the title with a fixed label.
        if (this.kind == 5) {
            return "H\u1ec7 th\u1ed1ng";
        }
        return this.title;
    }

    @Override
    public final String getDescription() {
        return this.subtitle;
    }

    @Override
    public final String getTip() {
        return "";
    }

    @Override
    public final String getCaption() {
        return null;
    }
}
