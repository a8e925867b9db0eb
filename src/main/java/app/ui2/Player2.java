/*
 * Themed item with display fields and an image loaded lazily from imageUrl. getImage starts a load
 * through loadImage at most once, while the flag is unset. Until the image field is filled,
 * getImage returns the default image.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class Player2 implements Themed {
    public String text;
    public int count;
    public String imageUrl;
    public int flags;
    public int level;
    public long startTime;
    public long endTime;
    public int order;
    public int index;
    public int selectedIndex;
    public boolean visible;
    public Image image;
    public byte kind;
    private boolean loadRequested;

    public Player2() {
        // A new item starts with selectedIndex -1, level 1 and both times zero.
        this.selectedIndex = -1;
        this.startTime = 0L;
        this.endTime = 0L;
        this.level = 1;
    }

    @Override
    public final Image getImage() {
        if (this.image != null) {
            return this.image;
        }
        // Only the first call with a URL reaches loadImage, because loadImage sets loadRequested.
        // If loadImage was already called directly with another URL, imageUrl is never requested
        // here.
        if (!this.loadRequested && this.imageUrl != null) {
            this.loadImage(this.imageUrl);
        }
        return Assets.instance.defaultImage;
    }

    @Override
    public final Image getFocusImage() {
        return null;
    }

    @Override
    public final String getName() {
        return this.text;
    }

    @Override
    public final String getDescription() {
        return null;
    }

    @Override
    public final String getTip() {
        return null;
    }

    @Override
    public final String getCaption() {
        return null;
    }

    public final void loadImage(final String s) {
        // A null URL does nothing and leaves loadRequested unchanged.
        if (s != null) {
            this.loadRequested = true;
            Cleanup.connect();
            // The callback is registered under the URL before the request is sent. The request is
            // keyed by the current server's id, not by an id stored on this item.
            NetworkDispatcher.getInstance().register(s, new ImageLoadCallback(this));
            NetworkDispatcher.getInstance().sendRequest(AppConfig.currentServer.id, s);
        }
    }
}
