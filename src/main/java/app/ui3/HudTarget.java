/*
 * Holds the data for a HUD entry behind the MenuItemInfo interface, where only the icon and the
 * title are supplied and the other getters return null. getIcon returns the stored image if there
 * is one. Otherwise it starts a single remote fetch of imageUrl and shows the default avatar until
 * the image field is filled.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class HudTarget implements MenuItemInfo {

    public String imageUrl;
    public byte kind;
    public boolean visible;
    public String label;
    public int level;
    public long startTime;
    public long endTime;
    public int priority;
    public int position;
    public int scale;
    public Image image;
    /**
     * Set once a fetch starts, so repeated getIcon calls do not resend the request.
     */
    private boolean imageRequested;
    public int selectedIndex;
    public int count;

    public HudTarget() {
        // selectedIndex starts at -1, below any valid array index, and scale starts at 1.
        selectedIndex = -1;
        count = 0;
        startTime = 0L;
        endTime = 0L;
        scale = 1;
    }

    public final Image getIcon() {
        if (image != null) {
            return image;
        }
        if (!imageRequested && imageUrl != null) {
            loadImage(imageUrl);
        }
        return Assets.instance.defaultAvatar;
    }

    public final Image getSelectedIcon() {
        return null;
    }

    public final String getTitle() {
        return label;
    }

    public final String getSubtitle() {
        return null;
    }

    public final String getLabel() {
        return null;
    }

    public final String getHint() {
        return null;
    }

    public final void loadImage(String str) {
        if (str == null) {
            return;
        }
        imageRequested = true;
        Network.connect();
        MessageDispatcher.getInstance().registerCallback(str, new PacketDispatcher(this));
        MessageDispatcher.getInstance().sendCommand(AppConfig.recordConfig.id, str);
    }
}
