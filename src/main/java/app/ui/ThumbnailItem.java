/*
 * Describes a list entry whose first getIcon call fetches imageUrl from its own serverId. A
 * placeholder is returned until setImage stores an image.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class ThumbnailItem implements SkinProvider {

    public int serverId;
    public String name;
    public String description;
    public String imageUrl;
    private boolean loadStarted;
    private Image loadedImage;

    public final Image getIcon() {
        if (this.loadedImage != null) {
            return this.loadedImage;
        }
        if (!this.loadStarted) {
            String url = this.imageUrl;
            if (url != null) {
                // loadStarted is set only when a url exists, so an entry with no url keeps
                // returning the placeholder, and setting imageUrl later still triggers a fetch.
                this.loadStarted = true;
                Network.connect();
                NetworkDispatcher.getInstance().register(url, new ImageLoadCallback(this));
                NetworkDispatcher.getInstance().sendRequest(this.serverId, url);
            }
        }
        return Resources.defaults.placeholder;
    }

    public final Image getHoverIcon() {
        return null;
    }

    public final String getTitle() {
        return this.name;
    }

    public final String getSubtitle() {
        return this.description;
    }

    public final String getKey() {
        return null;
    }

    public final String getTooltip() {
        return null;
    }

    /**
     * Writes the private loadedImage field of the given item and returns the same image.
     */
    static Image setImage(ThumbnailItem item, Image image) {
        item.loadedImage = image;
        return image;
    }
}
