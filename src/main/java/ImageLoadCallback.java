/*
 * Takes a loaded-image result, decodes its bytes into the owner's current image when the name
 * matches, then grows the owner's layout by that image's height less 10.
 */
import javax.microedition.lcdui.Image;

public final class ImageLoadCallback implements CommandListener2 {
   private final String imageName;
   private final GalleryScreen owner;

   ImageLoadCallback(GalleryScreen owner, String imageName) {
      this.owner = owner;
      this.imageName = imageName;
   }

   /**
    * Expects a two-element array holding the name string, then the encoded image bytes.
    */
   public final void handleCommand(Object result) {
      Object[] parts = (Object[])result;
      String name = (String)parts[0];
      byte[] data = (byte[])parts[1];
      if (name.equals(this.imageName)) {
         GalleryScreen.setImage(this.owner, Image.createImage(data, 0, data.length));
      }

      // Next Y, content height and bounds height all shift by the same amount; a 50-pixel image
      // adds 40.
      GalleryScreen.setNextY(this.owner, GalleryScreen.getNextY(this.owner) - 10 + GalleryScreen.getCurrentImage(this.owner).getHeight());
      GalleryScreen target = this.owner;
      target.contentHeight = target.contentHeight - 10 + GalleryScreen.getCurrentImage(this.owner).getHeight();
      this.owner.setBounds(this.owner.originX, this.owner.offsetY, this.owner.width, this.owner.height - 10 + GalleryScreen.getCurrentImage(this.owner).getHeight());
   }
}
