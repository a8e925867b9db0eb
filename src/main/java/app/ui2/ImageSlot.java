/*
 * Themed item whose image is fetched lazily by URL. The first getImage call with a URL and no
 * image registers an ImageLoadListener and sends a request keyed by itemId. Until assignImage
 * stores an image, the default image is returned.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class ImageSlot implements Themed {
    public String text;
    public String subtitle;
    public String imageUrl;
    public int itemId;
    private Image image;
    private boolean loadRequested;

    @Override
    public final Image getImage() {
        if (this.image != null) {
            return this.image;
        }
        // loadRequested limits this to one request per slot, even if no image ever arrives. A null
        // URL always yields the default image.
        if (!this.loadRequested && this.imageUrl != null) {
            this.loadRequested = true;
            Cleanup.connect();
            NetworkDispatcher.getInstance().register(this.imageUrl, new ImageLoadListener(this));
            NetworkDispatcher.getInstance().sendRequest(this.itemId, this.imageUrl);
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
        return this.subtitle;
    }

    @Override
    public final String getTip() {
        return null;
    }

    @Override
    public final String getCaption() {
        return null;
    }

    /**
     * Package-level hook that sets the private image from outside the class and returns it.
     */
    static Image assignImage(ImageSlot slot, Image image) {
        return slot.image = image;
    }
}
