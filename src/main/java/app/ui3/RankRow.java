/*
 * List row that exposes a title and subtitle, with an avatar fetched on first demand. The first
 * getIcon call with a non-null imageUrl connects, registers an ImageLoadHandler under that URL and
 * requests it with the row's index. Until setImage stores the result, the default avatar is shown.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class RankRow implements MenuItemInfo {

    public String title;
    public String subtitle;
    public String imageUrl;
    public int index;
    private Image image;
    /**
     * Stops the request being sent more than once per row, even if the fetch never completes.
     */
    private boolean loadStarted;

    public RankRow() {
    }

    public final Image getIcon() {
        if (image != null) {
            return image;
        }
        if (!loadStarted && this.imageUrl != null) {
            loadStarted = true;
            Network.connect();
            MessageDispatcher.getInstance().registerCallback(this.imageUrl, new ImageLoadHandler(this));
            MessageDispatcher.getInstance().sendCommand(this.index, this.imageUrl);
        }
        return Assets.instance.defaultAvatar;
    }

    public final Image getSelectedIcon() {
        return null;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getLabel() {
        return null;
    }

    public final String getHint() {
        return null;
    }

    // Lets the image load handler store the downloaded image.
    static Image setImage(RankRow row, Image image) {
        row.image = image;
        return image;
    }
}
