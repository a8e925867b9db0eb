/*
 * Sprite data holder whose refreshImage fetches the image for imageId from ImageLoader: an icon
 * for style 3 and a regular image for all other styles. It keeps the result only when it exists
 * and is wider than one pixel.
 */
import javax.microedition.lcdui.Image;

public class TileSprite extends PacketSender2 {
    public int imageId;
    public String label;
    public int offsetX;
    public int offsetY;
    public int style = 0;
    public int mode = 0;
    public int hitX;
    public int hitY;
    public String text;
    public byte category;

    public TileSprite() {
        super(null);
    }

    public final void refreshImage() {
        Image loaded;
        switch (this.style) {
            case 1:
            case 2:
                loaded = ImageLoader.getImage(this.imageId);
                break;
            case 3:
                loaded = ImageLoader.getIcon(this.imageId);
                break;
            default:
                loaded = ImageLoader.getImage(this.imageId);
        }

        // A null result, or one at most one pixel wide, leaves the current image unchanged.
        if (loaded != null && loaded.getWidth() > 1) {
            this.image = loaded;
            this.image.getWidth();
            this.image.getHeight();
        }

    }
}
