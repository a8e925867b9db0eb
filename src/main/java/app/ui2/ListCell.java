/*
 * List row that draws an optional animated strip, an icon column, the item name and then either a
 * description and tip (mode 0) or a 64 px progress bar (mode 1). The icon column width is shared
 * through a static field and widens to fit the largest image painted so far. While the row is
 * shown, a Label child holds the description. tick advances the animation frame.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class ListCell extends BasePanel {
   /**
    * Frames drawn at the cell origin when frameCount is above zero.
    */
   private SpriteStrip frames;
   private int frameCount;
   private int frameIndex;
   // Widest icon seen so far, shared by all cells so text columns line up.
   private static int iconWidth;
   /**
    * 0 draws the description and tip, 1 draws a progress bar, and any other value draws neither.
    */
   public byte mode;
   private Label task;
   private long lastFrameTime;

   public ListCell(Themed item, int x, int y, int width, int height) {
      super(item, 0, 0, width, height);
      // Each new cell resets the shared column width to 43, so widening from earlier images is
      // lost.
      iconWidth = 43;
   }

   /**
    * A frameCount of 0 turns off the frame drawing and the frame advance in tick.
    */
   public final void setSource(SpriteStrip frames, int frameCount) {
      this.frames = frames;
      this.frameCount = frameCount;
   }

   public final void paintBackground() {
      // Only a focused cell gets a filled background.
      if (this.focused) {
         Screen.graphics.setColor(-13538619);
         Screen.graphics.fillRect(0, 0, this.width, this.height);
      }
   }

   public final void paintBorder() {
      // Draws a two-line separator along the top edge in two shades.
      Screen.graphics.setColor(13684415);
      Screen.graphics.drawLine(0, 0, this.width, 0);
      Screen.graphics.setColor(14934224);
      Screen.graphics.drawLine(0, 1, this.width, 1);
   }

   public final void onShow() {
      super.onShow();
      // Layout runs first, so height and offsetY are set before the label's position is worked
      // out.
      this.layout();
      if (this.item.getDescription() != null) {
         this.task = new Label(this.item.getDescription(), this.font);
         // Puts the label on the description row, to the right of the icon column, with a gap
         // taken off on each side.
         this.task.setBounds(iconWidth, this.height - this.font.getLineHeight() - this.offsetY - 10, this.width - (Layout.gap << 1) - iconWidth, this.font.getLineHeight() + (Layout.gap << 1));
         this.addChild(this.task, false);
         this.task.updateScrollRange(1000L);
      }
   }

   public final void onHide() {
      super.onHide();
      // Removing and nulling the label means the next onShow builds a fresh one from the current
      // description.
      this.removeChild(this.task);
      this.task = null;
   }

   public final void paintContent() {
      Themed item = this.item;
      Image image = item.getImage();
      int textY = this.offsetY;
      int imageWidth = image != null ? image.getWidth() : 0;
      int columnWidth;
      // An image wider than the column widens it for every later cell: a 50 px image sets
      // iconWidth from 43 to 50.
      if (imageWidth > iconWidth) {
         columnWidth = iconWidth = imageWidth;
      } else {
         columnWidth = iconWidth;
      }

      // Keeps the label's labelWidth in step with a column that may have just widened.
      if (this.task != null) {
         ((Label)this.task).labelWidth = iconWidth;
      }

      // Saves the clip, limits inherited painting to the area right of the column and below the
      // first line, then restores the clip.
      if (this.focused || this.active) {
         int clipX = Screen.graphics.getClipX();
         int clipY = Screen.graphics.getClipY();
         int clipWidth = Screen.graphics.getClipWidth();
         int clipHeight = Screen.graphics.getClipHeight();
         int lineHeight = Assets.font.getLineHeight();
         Screen.graphics.clipRect(columnWidth, lineHeight, this.width - columnWidth, this.height - lineHeight);
         super.paintContent();
         Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

      if (this.frameCount > 0) {
         this.frames.draw(this.frameIndex, 0, 0, 0, Screen.graphics);
      }

      if (image != null) {
         // Anchor 3 centres the icon inside the column.
         Screen.graphics.drawImage(image, columnWidth >> 1, this.height >> 1, 3);
      }

      // The focused name goes through focusPainter, clipped to the text area. Each painter is
      // flushed after drawing.
      if (this.focused) {
         int clipX = Screen.graphics.getClipX();
         int clipY = Screen.graphics.getClipY();
         int clipWidth = Screen.graphics.getClipWidth();
         int clipHeight = Screen.graphics.getClipHeight();
         Screen.graphics.clipRect(Layout.gap + columnWidth, 0, this.width - columnWidth, this.height);
         this.focusPainter.drawText(Screen.graphics, item.getName(), Layout.gap + columnWidth, textY, 20);
         Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         this.focusPainter.flush();
      } else {
         this.plainPainter.drawText(Screen.graphics, item.getName(), Layout.gap + columnWidth, textY, 20);
         this.plainPainter.flush();
      }

      switch(this.mode) {
         case 0:
            String description = item.getDescription();
            if (description != null) {
               int clipX = Screen.graphics.getClipX();
               int clipY = Screen.graphics.getClipY();
               int clipWidth = Screen.graphics.getClipWidth();
               int clipHeight = Screen.graphics.getClipHeight();
               Screen.graphics.clipRect(Layout.gap + columnWidth, this.height - this.font.getLineHeight() - this.offsetY - 10, this.width - 20 - Layout.gap - columnWidth, this.height);
               // Unfocused cells draw the description here. Focused ones skip it.
               if (!this.focused) {
                  this.textPainter.drawText(Screen.graphics, description, Layout.gap + columnWidth, this.height - this.font.getLineHeight() - this.offsetY - 10, 20);
               }

               Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            String tip = item.getTip();
            if (tip != null) {
               // Anchor 24 is TOP|RIGHT, so the tip sits at the cell's top right.
               this.tipPainter.drawText(Screen.graphics, tip, this.anchorX + this.width - Layout.gap, 1, 24);
            }
            break;
         case 1:
            Item2 progressItem = (Item2)this.item;
            // Checking count first avoids dividing by zero below.
            if (progressItem.count > 0) {
               int barX = Layout.gap + columnWidth;
               int barY = (this.height >> 1) + Layout.gap;
               Screen.graphics.setColor(14803425);
               Hud.drawSunkenPanel(barX, barY, 64, 6, Screen.graphics);
               if (progressItem.value > 0) {
                  Screen.graphics.setColor(16744192);
                  // Fill width is value * 64 / count: value 3 of count 12 gives 192 / 12 = 16 px.
                  Hud.drawSunkenPanel(barX, barY, (progressItem.value << 6) / progressItem.count, 6, Screen.graphics);
               }

               Screen.graphics.setColor(12829635);
               Hud.drawBorder(barX, barY, 64, 6, Screen.graphics);
            }
      }

      Image focusImage = this.item.getFocusImage();
      if (focusImage != null) {
         // Anchor 40 is BOTTOM|RIGHT, so the image sits in the bottom-right corner, inset by the
         // gap.
         Screen.graphics.drawImage(focusImage, this.anchorX + this.width - Layout.gap, this.height - Layout.gap, 40);
      }
   }

   public final void tick() {
      super.tick();
      long now;
      // Moves to the next frame at most once per 100 ms of wall-clock time, wrapping to frame 0
      // after the last one.
      if (this.frameCount > 0 && (now = System.currentTimeMillis()) - this.lastFrameTime > 100L) {
         this.lastFrameTime = now;
         if (++this.frameIndex >= this.frameCount) {
            this.frameIndex = 0;
         }
      }
   }

   static {
      Static.regClass(1);
      cinitclone();
   }

   public static void cinitclone() {
   }

   public static void clears() {
      // Setting the shared width to 0 lets the next constructor or painted image set it again.
      iconWidth = 0;
   }
}
