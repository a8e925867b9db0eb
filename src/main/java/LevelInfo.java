/*
 * Holds one level's display data and fetches its image lazily: getImage returns the loading icon
 * and, on the first call with a URL set, has loadImage request it.
 */
import javax.microedition.lcdui.Image;

public final class LevelInfo implements IconSet {
   public int flags;
   public byte kind;
   public int index;
   public int order;
   public String label;
   public int sizeHint;
   public boolean visible;
   public int loadState = -1;
   public int scale = 1;
   private boolean loadRequested;
   public Image image;
   public String imageUrl;
   public long lastUpdateTime = 0L;
   public long lastAccessTime = 0L;

   public final Image getImage() {
      if (this.image != null) {
         return this.image;
      } else {
         if (!this.loadRequested && this.imageUrl != null) {
            this.loadImage(this.imageUrl);
         }

         return ImageLoader.images.loadingIcon;
      }
   }

   public final Image getSelectedImage() {
      return null;
   }

   public final String getTitle() {
      return this.label;
   }

   public final String getSubtitle() {
      return null;
   }

   public final String getDescription() {
      return null;
   }

   public final String getHint() {
      return null;
   }

   /**
    * Public, so callers can start a request directly; it sets loadRequested itself and asks the
    * game's serverId rather than one stored per object.
    */
   public final void loadImage(String url) {
      if(url == null) {
         return;
      }

      this.loadRequested = true;
      Loader.connect();
      MessageRouter.getInstance().registerHandler(url, new PacketHandler(this));
      MessageRouter.getInstance().sendRequest(Game.instance.serverId, url);
   }
}
