/*
 * Supplies the icon, title and subtitle for a menu row, picking images from its flags and a shared
 * frame counter.
 */
import javax.microedition.lcdui.Image;

public final class MenuEntry implements IconSet {
   public byte type = 0;
   public int status;
   Image customImage;
   public int level;
   public String title;
   Image blinkImage;
   public String description;
   public boolean useAltIcon;
   boolean active;
   String overrideName;

   public final Image getImage() {
      return this.customImage != null?this.customImage:Dialog.menuIcons[this.useAltIcon?1:0];
   }

   public final Image getSelectedImage() {
      // When frameCounter mod 30 is 6 to 29, that is 24 of every 30 frames, the blink image shows;
      // otherwise a nonzero status picks the active or plain status icon.
      if(this.blinkImage != null && Display2.frameCounter % 30 > 5) {
         return this.blinkImage;
      } else if(this.status != 0) {
         return this.active?ImageLoader.images.activeStatusIcon:ImageLoader.images.statusIcon;
      } else {
         return null;
      }
   }

   public final String getTitle() {
      // An override name wins, then type 5 shows a fixed label, else the title.
      return this.overrideName != null?this.overrideName:(this.type == 5?"Hệ thống":this.title);
   }

   public final String getSubtitle() {
      return this.description;
   }

   public final String getDescription() {
      return "";
   }

   public final String getHint() {
      return null;
   }
}
