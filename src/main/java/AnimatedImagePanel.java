/*
 * Draws one list row for an IconSet item: an icon in a left column, a title, and either a subtitle
 * with a description or a progress bar, plus an optional looping frame animation. The icon column
 * width is a static value, so every panel shares it, and paintContent widens it to the widest icon
 * drawn so far. setAnimation supplies frames, updateAnimation advances them on a 100 ms step, and
 * paintContent draws the current one. onShow adds a scrolling subtitle label and onHide removes
 * it, so the two must be called in pairs.
 */
import javax.microedition.lcdui.Image;

public final class AnimatedImagePanel extends Panel {
   /**
    * Frames drawn from frameSource; 0 turns off both drawing and advancing, since both check
    * frameCount > 0.
    */
   private int frameCount;
   private int frameIndex;
   private long lastFrameTime;
   private TileSheet frameSource;
   /**
    * Shared by all panels: each constructor resets it to 43, paintContent only widens it, and
    * clears sets it to 0.
    */
   private static int imageWidth;
   /**
    * 0 draws subtitle and description, 1 draws a progress bar for a ProgressIcon item, any other
    * value draws neither.
    */
   public byte layoutMode;
   /**
    * Exists only between onShow and onHide, and only when the item has a subtitle.
    */
   private LabelWidget titleView;

   static {
      // Registers index 1, which Static.cinitclones and Static.clears map back to this class.
      Static.regClass(1);
      cinitclone();
   }

   public AnimatedImagePanel(IconSet item, int x, int y, int width, int height) {
      super(item, 0, 0, width, height);
      // Because the field is static, this also narrows the icon column for panels that already
      // exist.
      imageWidth = 43;
   }

   public final void setAnimation(TileSheet frameSource, int frameCount) {
      this.frameSource = frameSource;
      this.frameCount = frameCount;
   }

   public final void paintBackground() {
      // Only a focused row gets a background fill; an unfocused row leaves whatever was drawn
      // behind it.
      if (this.hasFocus) {
         Display2.graphics.setColor(-13538619);
         Display2.graphics.fillRect(0, 0, this.width, this.height);
      }

   }

   public final void paintSeparators() {
      Display2.graphics.setColor(13684415);
      Display2.graphics.drawLine(0, 0, this.width, 0);
      Display2.graphics.setColor(14934224);
      Display2.graphics.drawLine(0, 1, this.width, 1);
   }

   public final void onShow() {
      super.onShow();
      this.layoutItems();
      String subtitle;
      if ((subtitle = this.item.getSubtitle()) == null) {
         return;
      }

      this.titleView = new LabelWidget(this.item.getSubtitle(), this.font);
      // The label starts at the icon column's edge and uses the same y as the subtitle drawn in
      // paintContent; e.g. width 176, padding 2 and column 43 give a label 176 - 4 - 43 = 129
      // wide.
      this.titleView.setBounds(imageWidth, this.height - this.font.getHeight() - this.baseY - 10, this.width - (Layout.padding << 1) - imageWidth, this.font.getHeight() + (Layout.padding << 1));
      this.addChild(this.titleView, false);
      this.titleView.updateScrollRange(1000L);
   }

   public final void onHide() {
      super.onHide();
      // Clearing the field makes paintContent skip the maxWidth update until the next onShow.
      this.removeChild(this.titleView);
      this.titleView = null;
   }

   public final void paintContent() {
      IconSet item;
      Image image = (item = this.item).getImage();
      int baseY = this.baseY;
      int iconWidth;
      // The icon column grows to the widest image seen so far
      if ((iconWidth = image != null ? image.getWidth() : 0) > imageWidth) {
         // E.g. a 50-wide icon raises the column to 50 for every row, while a later 30-wide icon
         // still uses 50, so titles line up.
         imageWidth = iconWidth;
      } else {
         iconWidth = imageWidth;
      }

      if (this.titleView != null) {
         this.titleView.maxWidth = imageWidth;
      }

      // The inherited content is clipped to the area right of the icon column and below one line
      // of the default font, so it cannot cover the icon or the title; the old clip is restored
      // afterwards.
      if (this.hasFocus || this.showContent) {
         int clipX = Display2.graphics.getClipX();
         int clipY = Display2.graphics.getClipY();
         int clipWidth = Display2.graphics.getClipWidth();
         int clipHeight = Display2.graphics.getClipHeight();
         int top = ImageLoader.defaultFont.getHeight();
         Display2.graphics.clipRect(iconWidth, top, this.width - iconWidth, this.height - top);
         super.paintContent();
         Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

      if (this.frameCount > 0) {
         // The frame is drawn before the icon, so the icon appears on top of it.
         this.frameSource.drawFrame(this.frameIndex, 0, 0, 0, Display2.graphics);
      }

      if (image != null) {
         // The icon is centred in its column at half the column width and half the row height.
         Display2.graphics.drawImage(image, iconWidth >> 1, this.height >> 1, 3);
      }

      if (this.hasFocus) {
         int clipX = Display2.graphics.getClipX();
         int clipY = Display2.graphics.getClipY();
         int clipWidth = Display2.graphics.getClipWidth();
         int clipHeight = Display2.graphics.getClipHeight();
         // The focused title is clipped to the area right of the column so long text cannot spill
         // over the icon.
         Display2.graphics.clipRect(Layout.padding + iconWidth, 0, this.width - iconWidth, this.height);
         this.focusedTitleRenderer.drawText(Display2.graphics, item.getTitle(), Layout.padding + iconWidth, baseY, 20);
         Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         this.focusedTitleRenderer.flush();
      } else {
         this.titleRenderer.drawText(Display2.graphics, item.getTitle(), Layout.padding + iconWidth, baseY, 20);
         this.titleRenderer.flush();
      }

      switch(this.layoutMode) {
      case 0:
         String subtitle;
         if ((subtitle = item.getSubtitle()) != null) {
            int clipX = Display2.graphics.getClipX();
            int clipY = Display2.graphics.getClipY();
            int clipWidth = Display2.graphics.getClipWidth();
            int clipHeight = Display2.graphics.getClipHeight();
            // The clip skips the icon column only when there is an icon, but the text always
            // starts after the column.
            Display2.graphics.clipRect(Layout.padding + (image != null ? iconWidth : 0), this.height - this.font.getHeight() - this.baseY - 10, this.width - 20 - Layout.padding - iconWidth, this.height);
            // A focused row does not draw the subtitle here.
            if (!this.hasFocus) {
               this.subtitleRenderer.drawText(Display2.graphics, subtitle, Layout.padding + iconWidth, this.height - this.font.getHeight() - this.baseY - 10, 20);
            }

            Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         }

         String description;
         if ((description = item.getDescription()) != null) {
            this.descriptionRenderer.drawText(Display2.graphics, description, this.originX + this.width - Layout.padding, 1, 24);
         }
         break;
      case 1:
         ProgressIcon progress;
         // Case 1 casts the item to ProgressIcon, so any other item type throws
         // ClassCastException. A maxValue of 0 or less draws no bar, which also avoids dividing by
         // zero.
         if ((progress = (ProgressIcon)this.item).maxValue > 0) {
            int barX = Layout.padding + iconWidth;
            int barY = (this.height >> 1) + Layout.padding;
            Display2.graphics.setColor(14803425);
            HudRenderer.drawFilledBox(barX, barY, 64, 6, Display2.graphics);
            if (progress.value > 0) {
               Display2.graphics.setColor(16744192);
               // Shifting left by 6 multiplies by the 64-pixel bar width; e.g. value 3 of maxValue
               // 4 gives 192 / 4 = 48 pixels filled.
               HudRenderer.drawFilledBox(barX, barY, (progress.value << 6) / progress.maxValue, 6, Display2.graphics);
            }

            Display2.graphics.setColor(12829635);
            // The border is drawn after the fill so it stays visible on top.
            HudRenderer.drawBorder(barX, barY, 64, 6, Display2.graphics);
         }
         break;
      default:
         break;
      }

      Image selectedImage;
      if ((selectedImage = item.getSelectedImage()) != null) {
         Display2.graphics.drawImage(selectedImage, this.originX + this.width - Layout.padding, this.height - Layout.padding, 40);
      }

   }

   public final void updateAnimation() {
      super.updateAnimation();
      long now;
      // The animation advances at most one frame per call, and only after more than 100 ms; with 4
      // frames it runs 0, 1, 2, 3, 0, so one loop takes over 400 ms.
      if (this.frameCount > 0 && (now = System.currentTimeMillis()) - this.lastFrameTime > 100L) {
         this.lastFrameTime = now;
         if (++this.frameIndex >= this.frameCount) {
            this.frameIndex = 0;
         }
      }

   }

   public static void cinitclone() {
   }

   public static void clears() {
      // The next constructor sets the value back to 43.
      imageWidth = 0;
   }
}
