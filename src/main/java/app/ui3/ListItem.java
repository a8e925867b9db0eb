package app.ui3;

import javax.microedition.lcdui.Image;

public class ListItem extends Component implements Callback {
   public MenuItemInfo source;
   public Font textStyle = Assets2.bodyFont;
   public Font selectedTextStyle = Assets2.bodyFont;
   public Font wrapStyle = Assets2.smallFont;
   public Font selectedWrapStyle = Assets2.smallFont;
   public Font valueStyle = Assets2.bodyFont;
   private String[] wrappedLines;
   private byte mode = 0;
   private boolean toggled = false;
   private int textInset = 43;

   public ListItem(MenuItemInfo info, int left, int top, int width, int height) {
      super(left, top, width, height);
      this.source = info;
      this.frameWidth = 1;
      String hint;
      if ((hint = (info = this.source).getHint()) != null && !"".equals(hint)) {
         this.wrappedLines = this.wrapStyle.wrap(hint, width - this.textInset - this.y);
         if (this.wrappedLines != null) {
            for (int i = 0; i < this.wrappedLines.length; i++) {
               height += this.wrapStyle.getHeight() + 2;
            }
         }
      }

      this.setBounds(left, top, width, height);
   }

   public final void setStyle(byte style) {
      this.mode = style;
      if (style == 1) {
         this.menuCommand = new Command2(0, Labels.get(7), this);
      }
   }

   public void drawItem() {
      UiPainter.drawListItemBackground(this);
   }

   public void paintContent() {
      MenuItemInfo info;
      Image icon = (info = this.source).getIcon();
      int textY = this.y;
      if (icon != null) {
         GameCanvas.graphics.drawImage(icon, UiPainter.padding + (this.textInset >> 1), this.height >> 1, 3);
      }

      if (this.focused) {
         int clipX = GameCanvas.graphics.getClipX();
         int clipY = GameCanvas.graphics.getClipY();
         int clipWidth = GameCanvas.graphics.getClipWidth();
         int clipHeight = GameCanvas.graphics.getClipHeight();
         GameCanvas.graphics
            .clipRect(
               UiPainter.padding + (icon != null ? this.textInset : 0),
               0,
               this.width - this.textInset,
               this.height
            );
         this.selectedTextStyle
            .draw(
               GameCanvas.graphics,
               info.getTitle(),
               UiPainter.padding + (icon != null ? this.textInset : 0),
               textY,
               20
            );
         GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         textY += this.selectedTextStyle.getHeight();
      } else {
         this.textStyle
            .draw(
               GameCanvas.graphics,
               info.getTitle(),
               UiPainter.padding + (icon != null ? this.textInset : 0),
               textY,
               20
            );
         textY += this.textStyle.getHeight();
      }

      if (this.wrappedLines != null) {
         if (this.focused) {
            for (int i = 0; i < this.wrappedLines.length; i++) {
               this.selectedWrapStyle
                  .draw(
                     GameCanvas.graphics,
                     this.wrappedLines[i],
                     UiPainter.padding + (icon != null ? this.textInset : 0),
                     textY,
                     20
                  );
               textY += this.selectedWrapStyle.getHeight() + 2;
            }
         } else {
            for (int i = 0; i < this.wrappedLines.length; i++) {
               this.wrapStyle
                  .draw(
                     GameCanvas.graphics,
                     this.wrappedLines[i],
                     UiPainter.padding + (icon != null ? this.textInset : 0),
                     textY,
                     20
                  );
               textY += this.wrapStyle.getHeight() + 2;
            }
         }
      }

      String subtitle;
      if ((subtitle = info.getSubtitle()) != null) {
         int clipX = GameCanvas.graphics.getClipX();
         int clipY = GameCanvas.graphics.getClipY();
         int clipWidth = GameCanvas.graphics.getClipWidth();
         int clipHeight = GameCanvas.graphics.getClipHeight();
         GameCanvas.graphics
            .clipRect(
               UiPainter.padding + (icon != null ? this.textInset : 0),
               this.height - this.selectedWrapStyle.getHeight() - this.y - 10,
               this.width - 20 - UiPainter.padding - this.textInset,
               this.height
            );
         if (!this.focused) {
            this.wrapStyle
               .draw(
                  GameCanvas.graphics,
                  subtitle,
                  UiPainter.padding + (icon != null ? this.textInset : 0),
                  this.height - this.selectedWrapStyle.getHeight() - this.y - 10,
                  20
               );
         }

         GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

      String label;
      if ((label = info.getLabel()) != null) {
         this.valueStyle
            .draw(GameCanvas.graphics, label, this.x + this.width - UiPainter.padding, 1, 24);
      }

      Image selectedIcon;
      if ((selectedIcon = info.getSelectedIcon()) != null) {
         GameCanvas.graphics
            .drawImage(
               selectedIcon, this.x + this.width - UiPainter.padding, this.height - UiPainter.padding, 40
            );
      }

      if (this.focused || this.highlighted) {
         super.paintContent();
      }
   }

   protected void drawItemFrame() {
      if (this.frameWidth > 0) {
         UiPainter.drawListItemDecor(this);
      }
   }

   public void initTextBox() {
      super.initTextBox();
      String subtitle;
      if ((subtitle = this.source.getSubtitle()) == null) {
         return;
      }

      Label label;
      (label = new Label(this.source.getSubtitle(), this.selectedWrapStyle)).y = 0;
      Image selectedIcon = this.source.getSelectedIcon();
      int extraHeight = 0;
      if (UiPainter.skinMode == 1) {
         extraHeight = UiPainter.padding << 1;
      }

      if (this.wrappedLines == null) {
         label.setBounds(
            UiPainter.padding + (this.source.getIcon() != null ? 40 : 0),
            this.height - this.selectedWrapStyle.getHeight() - this.y - 10,
            this.width - (UiPainter.padding << 1) - 40 - (selectedIcon == null ? 0 : selectedIcon.getWidth()),
            this.selectedWrapStyle.getHeight() + extraHeight
         );
      } else {
         label.setBounds(
            UiPainter.padding + (this.source.getIcon() != null ? 40 : 0),
            this.height - this.selectedWrapStyle.getHeight() - this.y - 10,
            this.width - (UiPainter.padding << 1) - 40 - (selectedIcon == null ? 0 : selectedIcon.getWidth()),
            this.selectedWrapStyle.getHeight() + extraHeight
         );
      }

      label.scrolling = false;
      this.relayout();
      this.addChild(label, false);
      label.updateScrollRange(1000L);
   }

   public void reset() {
      super.reset();
      this.relayout();
   }

   public final void handle(Object arg) {
      if (this.mode == 1) {
         this.toggled = !this.toggled;
      }
   }
}
