/*
 * Handles a reply of a name and image bytes, decoding the image only when the name matches the
 * key. It then grows the banner's y, totalHeight and bounds by the image height minus 10.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class ImageTask implements CommandListener2 {
   private final String key;
   private final Banner owner;

   ImageTask(Banner owner, String key) {
      this.owner = owner;
      this.key = key;
   }

   public final void handleCommand(Object data) {
      Object[] parts = (Object[])data;
      String name = (String)parts[0];
      byte[] bytes = (byte[])parts[1];
      if (name.equals(this.key)) {
         // Image.createImage decodes the whole byte array as a PNG or other supported format.
         Banner.setImage(this.owner, Image.createImage(bytes, 0, bytes.length));
      }

      // Each adjustment swaps a 10 px allowance for the image's real height, so a 48 px image adds
      // 38 px to y, totalHeight and the bounds height.
      Banner.setY(this.owner, Banner.getY(this.owner) - 10 + Banner.getImage(this.owner).getHeight());
      this.owner.totalHeight = this.owner.totalHeight - 10 + Banner.getImage(this.owner).getHeight();
      this.owner.setBounds(
         this.owner.panelX, this.owner.panelY, this.owner.panelWidth, this.owner.panelHeight - 10 + Banner.getImage(this.owner).getHeight()
      );
   }
}
