/*
 * Describes a named item whose image is fetched from the server on first use. getImage returns the
 * loading icon until setLoadedImage stores the fetched image, and loadStarted keeps repeated calls
 * from sending more than one request.
 */
import javax.microedition.lcdui.Image;

public final class ImageHolder implements IconSet {
   public String name;
   public String description;
   public int serverId;
   private Image loadedImage;
   public String imageUrl;
   private boolean loadStarted;

   public final Image getImage() {
      if(this.loadedImage != null) {
         return this.loadedImage;
      } else {
         if(!this.loadStarted && this.imageUrl != null) {
            this.loadFromServer(this.imageUrl);
         }

         return ImageLoader.images.loadingIcon;
      }
   }

   public final Image getSelectedImage() {
      return null;
   }

   public final String getTitle() {
      return this.name;
   }

   public final String getSubtitle() {
      return this.description;
   }

   public final String getDescription() {
      return null;
   }

   public final String getHint() {
      return null;
   }

   private void loadFromServer(String url) {
      if(url == null) {
         return;
      }

      this.loadStarted = true;
      Loader.connect();
      // The handler is registered under the URL before the request goes out, so a reply for that
      // URL can find it.
      MessageRouter.getInstance().registerHandler(url, new ImageLoadListener(this));
      MessageRouter.getInstance().sendRequest(this.serverId, url);
   }

   static Image setLoadedImage(ImageHolder holder, Image image) {
      return holder.loadedImage = image;
   }
}
