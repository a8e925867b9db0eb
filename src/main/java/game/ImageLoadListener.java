package game;

import javax.microedition.lcdui.Image;

/**
 * Callback that hands a received image to its owner when the file name matches.
 */
public final class ImageLoadListener implements Callback {

    ImageLoadListener(ImageOwner imageObject) {
        this.owner = imageObject;
    }

    public final void handle(Object data) {
        // data must be a two-element array holding a file name and image bytes. Chunks for other
        // names are ignored.
        Object[] chunkData = (Object[])data;
        String fileName = (String)chunkData[0];
        byte[] imageBytes = (byte[])chunkData[1];
        if (fileName.equals(owner.url)) {
            ImageOwner.setImage(owner, Image.createImage(imageBytes, 0, imageBytes.length));
        }
    }

    private final ImageOwner owner;
}
