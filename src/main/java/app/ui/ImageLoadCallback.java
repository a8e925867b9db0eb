package app.ui;

import javax.microedition.lcdui.Image;

public final class ImageLoadCallback implements ActionHandler {
   private final ImageHolder holder;

   ImageLoadCallback(ImageHolder holder) {
      this.holder = holder;
   }

   // Expects {String name, byte[] data}; only applies the image if it is still the one requested.
   public final void onImageData(Object data) {
      Object[] parts;
      String name = (String)(parts = (Object[])data)[0];
      byte[] bytes = (byte[])parts[1];
      // Stops a late reply for an earlier name from replacing the current image.
      if(name.equals(this.holder.imageName)) {
         // createImage throws if the bytes cannot be decoded as an image.
         ImageHolder.setImage(this.holder, Image.createImage(bytes, 0, bytes.length));
      }

   }
}
