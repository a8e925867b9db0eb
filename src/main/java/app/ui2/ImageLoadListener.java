/*
 * Turns a finished download, passed as a key and byte array, into an image for the owning slot.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class ImageLoadListener implements CommandListener2 {
    private final ImageSlot owner;

    ImageLoadListener(ImageSlot owner) {
        this.owner = owner;
    }

    public final void handleCommand(Object result) {
        Object[] parts;
        String key = (String) (parts = (Object[]) result)[0];
        byte[] data = (byte[]) parts[1];
        // Results for a URL the slot no longer shows are dropped.
        if (key.equals(this.owner.imageUrl)) {
            ImageSlot.assignImage(this.owner, Image.createImage(data, 0, data.length));
        }

    }
}
