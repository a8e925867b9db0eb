/*
 * Holds four public strings for a menu entry and exposes them through SkinProvider. The shown
 * title comes from info and the subtitle from url, while the icon, hover icon, key and tooltip
 * accessors all return null.
 */
package app.ui;

import javax.microedition.lcdui.Image;

public final class MenuItem
implements SkinProvider {
   public String title;
   public String info;
   public String subtitle;
   public String url;

   public MenuItem(String title, String info, String subtitle, String url) {
      this.title = title;
      this.info = info;
      this.subtitle = subtitle;
      this.url = url;
   }

   @Override
   public final Image getIcon() {
      return null;
   }

   @Override
   public final Image getHoverIcon() {
      return null;
   }

   @Override
   public final String getTitle() {
      return this.info;
   }

   @Override
   public final String getSubtitle() {
      return this.url;
   }

   @Override
   public final String getKey() {
      return null;
   }

   @Override
   public final String getTooltip() {
      return null;
   }
}
