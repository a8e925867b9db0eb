/*
 * Takes a key and raw image bytes, decodes the bytes, and passes the image to its holder only when
 * the key matches the holder's own.
 */
import javax.microedition.lcdui.Image;

public final class ImageLoadListener implements CommandListener2
{

    ImageLoadListener(ImageHolder holder)
    {
        owner = holder;
    }

    public final void handleCommand(Object data)
    {
        Object params[] = (Object[])data;
        String imageKey = (String)params[0];
        byte imageData[] = (byte[])params[1];
        // Data for any other key is dropped without decoding.
        if(imageKey.equals(owner.imageKey))
        {
            ImageHolder.setImage(owner, Image.createImage(imageData, 0, imageData.length));
            return;
        }
    }

    private final ImageHolder owner;
}
