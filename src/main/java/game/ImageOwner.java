/*
 * Serves as a list entry whose icon is fetched over the network the first time it is drawn.
 * getIcon returns the stored image once setImage has put one in place, and until then returns the
 * placeholder icon. On the first call with a non-null url it registers an ImageLoadListener for
 * that url and sends a request tagged with index.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * Элемент списка с загружаемой картинкой.
 *
 * При первом показе запрашивает картинку по {@code url} и кэширует её.
 */
public final class ImageOwner implements IconSource {

    public int index;

    private boolean requested;

    public String caption;
    public String url;
    public String subtitle;
    private Image image;

    public final Image getIcon() {
        if (image != null) {
            return image;
        }
        if (!requested) {
            String imageUrl = url;
            if (imageUrl != null) {
                // Set before sending so repeated redraws issue one request only; while url is null
                // the flag stays false, so a url assigned later still starts a load.
                requested = true;
                ServerConfig.connect();
                NetworkManager.getInstance().registerCallback(imageUrl, new ImageLoadListener(this));
                NetworkManager.getInstance().sendRequest(index, imageUrl);
            }
        }
        return Fonts.icons.placeholderIcon;
    }

    public final Image getIconHover() {
        return null;
    }

    public final String getTitle() {
        return caption;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getHint() {
        return null;
    }

    public final String getDetail() {
        return null;
    }

    // Устанавливает загруженную картинку и возвращает её.
    static Image setImage(ImageOwner owner, Image image) {
        owner.image = image;
        return image;
    }
}
