/*
 * Paints string labels with a Font renderer, one row per label spaced by itemGap, drawing only
 * rows that fall inside the scrolled view, and answers two key directions by calling setBounds
 * near the bottom edge.
 */
package app.ui;

import java.util.Vector;

public class ListMenu extends ListItem {
   protected Font renderer;
   private String[] labels;
   /**
    * 20 is the TOP|LEFT anchor.
    */
   private int align = 20;
   public int itemGap = 3;
   public int maxOffset;
   public Vector items;

   public ListMenu() {
      this.labels = new String[0];
      this.padding = Config.defaultPadding;
      this.focusable = true;
   }

   public final void paintItems() {
      if(this.items == null && this.labels != null) {
         int y = 0;

         for(int index = 0; index < this.labels.length; ++index) {
            // Anchor 17 (HCENTER|TOP) uses the middle, 24 (RIGHT|TOP) the right edge less padding,
            // any other value x 0.
            int x = this.align == 17?this.width >> 1:(this.align == 24?this.width - this.padding:0);
            // A row whose bottom is above the view is skipped but still advances y. Example:
            // scrollOffset 40, font height 12, gap 3: rows at 0 and 15 give -28 and -13 and are
            // skipped; the row at 30 gives 2 and is drawn.
            if(y - this.scrollOffset + this.renderer.getHeight() >= 0) {
               this.renderer.drawString(Display2.graphics, this.labels[index], x - this.scrollX, y - this.scrollOffset, this.align);
            }

            y += this.renderer.getHeight() + this.itemGap;
            // Rows past the visible height are never drawn, so the loop ends early.
            if(y - this.scrollOffset > this.height) {
               break;
            }
         }
      }

   }

   /**
    * Only directions -2 and -1 act, and only while pointer.y lies past height minus twice padding;
    * -2 needs scrollY below maxOffset, -1 needs scrollY above 0. Returns whether the key was used.
    */
   public final boolean handleKey(int key, int direction) {
      if(direction == -2 && this.pointer.y > this.height - 2 * this.padding && this.scrollY < this.maxOffset) {
         this.setBounds(this.x + this.padding, this.scrollY + this.height - 2 * this.padding, this.width - 2 * this.padding, this.renderer.getHeight());
         return true;
      } else if(direction == -1 && this.pointer.y > this.height - 2 * this.padding && this.scrollY > 0) {
         this.setBounds(this.x + this.padding, this.scrollY - this.renderer.getHeight(), this.width - 2 * this.padding, this.renderer.getHeight());
         return true;
      } else {
         return false;
      }
   }
}
