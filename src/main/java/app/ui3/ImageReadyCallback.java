/*
 * Receives a key and image bytes; if the key matches the one it was built with, it decodes the
 * bytes into the owner's image. In every case it then grows the owner's body height, totalHeight
 * and bounds height by the current image's height minus 10.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class ImageReadyCallback implements Callback {
    private final DetailPanel owner;
    private final String expectedKey;

    ImageReadyCallback(DetailPanel owner, String expectedKey) {
        this.owner = owner;
        this.expectedKey = expectedKey;
    }

    public final void handle(Object result) {
        Object[] pair;
        // The result must be a two-element Object array holding a String key first and a byte
        // array second.
        String key = (String) (pair = (Object[]) result)[0];
        byte[] imageData = (byte[]) pair[1];
        if (key.equals(this.expectedKey)) {
            DetailPanel.setImage(this.owner, Image.createImage(imageData, 0, imageData.length));
        }

        // grow the panel by the image height minus 10
        DetailPanel.setBodyHeight(this.owner, 
            DetailPanel.getBodyHeight(this.owner) - 10 + 
            DetailPanel.getImage(this.owner).getHeight());
        // For a 50-pixel image, body height, totalHeight and the bounds height each grow by 40.
        this.owner.totalHeight = this.owner.totalHeight - 10 + 
            DetailPanel.getImage(this.owner).getHeight();
        this.owner.setBounds(this.owner.x, 
            this.owner.y, 
            this.owner.width, 
            this.owner.height - 10 + DetailPanel.getImage(this.owner).getHeight());
    }
}
