/*
 * Describes a list entry that loads its image lazily. The first getIcon call without an image
 * starts a network fetch of imageUrl, and a placeholder is returned until image becomes non-null.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class ListItem2 implements SkinProvider {

    public int id;
    public String label;
    public String imageUrl;
    public byte kind;
    public int order;
    public int weight;
    public boolean visible;
    public int slot;
    public long lastUpdateTime;
    public long lastAccessTime;
    public int flags;
    public int scale;
    public Image image;
    /**
     * Set before the request goes out, so repeated getIcon calls during painting start only one
     * fetch.
     */
    private boolean loadRequested;

    public final Image getIcon() {
        if (this.image != null) {
            return this.image;
        }
        // A null imageUrl never sets loadRequested, so nothing is fetched and the placeholder
        // stays.
        if (!this.loadRequested && this.imageUrl != null) {
            this.loadImage(this.imageUrl);
        }
        return Resources.defaults.placeholder;
    }

    public final Image getHoverIcon() {
        return null;
    }

    public final String getTitle() {
        return this.label;
    }

    public final String getSubtitle() {
        return null;
    }

    public final String getKey() {
        return null;
    }

    public final String getTooltip() {
        return null;
    }

    public final void loadImage(String url) {
        if (url == null) {
            return;
        }
        this.loadRequested = true;
        Network.connect();
        // The handler is registered under the url before the request is sent, so it is in place
        // when the reply comes back.
        NetworkDispatcher.getInstance().register(url, new PacketHandler(this));
        NetworkDispatcher.getInstance().sendRequest(GameConfig.currentHost.serverId, url);
    }

    public ListItem2() {               // field defaults
        // slot starts at -1 and scale at 1 instead of Java's zero defaults, and both timestamps
        // start at zero.
        this.slot = -1;
        this.lastUpdateTime = 0L;
        this.lastAccessTime = 0L;
        this.scale = 1;
    }
}
