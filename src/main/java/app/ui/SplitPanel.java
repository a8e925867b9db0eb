/*
 * Screen-sized container split into a SelectableList header of Config.headerHeight and a content
 * Container beneath it, with a divider drawn between them. The list reports to a ScrollHandler
 * holding this panel, relayout updates the list after the container's own relayout, and
 * layoutItems places the list's entries side by side.
 */
package app.ui;

public final class SplitPanel extends Container {
   public SelectableList list;
   public Container content;

   private SplitPanel(int x, int y, int width, int height) {
      // Always places the panel at (0, 0) with the configured header height.
      this(0, 0, width, height, Config.headerHeight);
   }

   private SplitPanel(int x, int y, int width, int height, int headerHeight) {
      super(x, y, width, height);
      this.selectable = false;
      this.focusable = false;
      this.list = new SelectableList(0, 0, width, headerHeight);
      // Content starts 2 pixels below the header and loses those 2 pixels from its height, leaving
      // room for the divider.
      this.content = new Container(0, headerHeight + 2, width, height - headerHeight - 2);
      this.addChild(this.list, false);
      this.addChild(this.content, false);
      this.list.listener = new ScrollHandler(this);
      this.list.selectable = true;
   }

   public SplitPanel() {
      this(0, 0, Display2.screenWidth, Display2.screenHeight);
   }

   protected final void paintHeaderLine() {
      Display2.graphics.setColor(6990585);
      // drawRect with height 1 outlines two rows, which fill the 2-pixel gap above the content.
      Display2.graphics.drawRect(0, this.list.height, this.content.width - 1, 1);
   }

   public final void relayout() {
      super.relayout();
      this.list.updateLayout();
   }

   /**
    * Lays entries left to right from offset 0; with fixedWidths each keeps its own width,
    * otherwise every entry gets an equal integer share of list width minus 2 × (insetX + padding).
    * Example: width 240, insetX 4, padding 2, four entries: (240 − 12) / 4 = 57 each. An empty
    * entries array skips both loops, so no division happens.
    */
   public final void layoutItems() {
      int offset = 0;
      int index;
      ListItem entry;
      if(this.list.fixedWidths) {
         for(index = 0; index < this.list.entries.length; ++index) {
            entry = this.list.entries[index];
            this.list.entries[index].x = offset;
            entry.y = offset;
            offset += this.list.entries[index].width;
         }
      } else {
         for(index = 0; index < this.list.entries.length; ++index) {
            this.list.entries[index].width = (this.list.width - 2 * (this.insetX + this.padding)) / this.list.entries.length;
            entry = this.list.entries[index];
            this.list.entries[index].x = offset;
            entry.y = offset;
            offset += this.list.entries[index].width;
         }
      }

   }
}
