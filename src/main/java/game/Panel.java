/*
 * Draws one list row from an IconSource: the icon centred in a left column textInset pixels wide,
 * the title, the hint wrapped once in the constructor, the subtitle in a band near the bottom, and
 * the detail, end mark and hover icon on the right. The constructor grows the row's height for the
 * wrapped lines, so paint steps through them at the same pitch. onShow adds a TextLabel child
 * holding the subtitle. paint draws the subtitle itself only while the row is unfocused, and draws
 * the children only while it is focused or needsClip is set.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * List row showing an IconSource: icon, title, wrapped hint lines, subtitle
 * (as a scrolling label while focused), a detail text and a second icon.
 */
public class Panel extends ComponentContainer implements Callback {
   public IconSource source;
   public Font narrowText = Resources.font;
   public Font wideText = Resources.font;
   public Font textRenderer = Resources.smallFont;
   public Font font = Resources.smallFont;
   public Font captionRenderer = Resources.font;
   private String[] wrappedLines;
   private byte mode = 0;
   private boolean toggled = false;
   private int textInset = 43;
   /** Top of the title text; x offset of the detail text. */
   public int textY;
   public int labelX;
   /** Draw the children (the subtitle label) even when not focused. */
   public boolean needsClip;
   /** Mark drawn at the right end of the row (e.g. a menu entry's check box). */
   public Image iconImage;

   /**
    * Height grows by the text height plus 2 for each wrapped hint line; for example, two lines of
    * a 12-pixel font add 28. setBounds then applies the grown height.
    */
   public Panel(IconSource info, int left, int top, int width, int height) {
      super(left, top, width, height);
      this.source = info;
      this.border = 1;
      String hint;
      if ((hint = (info = this.source).getHint()) != null && !"".equals(hint)) {
         this.wrappedLines = this.textRenderer.wrap(hint, width - this.textInset - this.textY);
         if (this.wrappedLines != null) {
            for (int i = 0; i < this.wrappedLines.length; i++) {
               height += this.textRenderer.getHeight() + 2;
            }
         }
      }

      this.setBounds(left, top, width, height);
   }

   /**
    * Style 1 makes the row's centre command a choose command (label 7) that is routed back to
    * handle; other styles keep the existing command.
    */
   public final void setStyle(byte style) {
      this.mode = style;
      if (style == 1) {
         this.command = new Command2(0, Labels.get(7), this);
      }
   }

   public void paintBackground() {
      Layout.drawListItemBackground(this);
   }

   public void paint() {
      IconSource info;
      Image icon = (info = this.source).getIcon();
      int textY = this.textY;
      if (icon != null) {
         // Anchor 3 centres the icon both ways, half the icon column's width past the gap and at
         // half the row's height.
         Display2.graphics.drawImage(icon, Layout.gap + (this.textInset >> 1), this.height >> 1, 3);
      }

      // A focused title is clipped to the text column and drawn in wideText, and the saved clip is
      // put back afterwards so later drawing is not cut. An unfocused title is drawn unclipped in
      // narrowText. In both cases textY moves down by the font's height.
      if (this.focused) {
         int clipX = Display2.graphics.getClipX();
         int clipY = Display2.graphics.getClipY();
         int clipWidth = Display2.graphics.getClipWidth();
         int clipHeight = Display2.graphics.getClipHeight();
         Display2.graphics
            .clipRect(
               Layout.gap + (icon != null ? this.textInset : 0),
               0,
               this.width - this.textInset,
               this.height
            );
         this.wideText
            .drawString(
               Display2.graphics,
               info.getTitle(),
               Layout.gap + (icon != null ? this.textInset : 0),
               textY,
               20
            );
         Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         textY += this.wideText.getHeight();
      } else {
         this.narrowText
            .drawString(
               Display2.graphics,
               info.getTitle(),
               Layout.gap + (icon != null ? this.textInset : 0),
               textY,
               20
            );
         textY += this.narrowText.getHeight();
      }

      // Hint lines step by the text height plus 2, the same pitch the constructor used to grow the
      // row, so they fit inside it.
      if (this.wrappedLines != null) {
         if (this.focused) {
            for (int i = 0; i < this.wrappedLines.length; i++) {
               this.font
                  .drawString(
                     Display2.graphics,
                     this.wrappedLines[i],
                     Layout.gap + (icon != null ? this.textInset : 0),
                     textY,
                     20
                  );
               textY += this.font.getHeight() + 2;
            }
         } else {
            for (int i = 0; i < this.wrappedLines.length; i++) {
               this.textRenderer
                  .drawString(
                     Display2.graphics,
                     this.wrappedLines[i],
                     Layout.gap + (icon != null ? this.textInset : 0),
                     textY,
                     20
                  );
               textY += this.textRenderer.getHeight() + 2;
            }
         }
      }

      // The subtitle band starts at the height minus the font height minus textY minus 10, for
      // example 50-12-4-10 = 24. Only an unfocused row draws the subtitle here; a focused row
      // shows it through the TextLabel child painted below.
      String subtitle;
      if ((subtitle = info.getSubtitle()) != null) {
         int clipX = Display2.graphics.getClipX();
         int clipY = Display2.graphics.getClipY();
         int clipWidth = Display2.graphics.getClipWidth();
         int clipHeight = Display2.graphics.getClipHeight();
         Display2.graphics
            .clipRect(
               Layout.gap + (icon != null ? this.textInset : 0),
               this.height - this.font.getHeight() - this.textY - 10,
               this.width - 20 - Layout.gap - this.textInset,
               this.height
            );
         if (!this.focused) {
            this.textRenderer
               .drawString(
                  Display2.graphics,
                  subtitle,
                  Layout.gap + (icon != null ? this.textInset : 0),
                  this.height - this.font.getHeight() - this.textY - 10,
                  20
               );
         }

         Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

      String label;
      // The detail, end mark and hover icon are right-aligned at the width minus the gap, with the
      // detail and hover icon shifted by labelX. They are anchored top, vertical middle and bottom
      // in turn.
      if ((label = info.getDetail()) != null) {
         this.captionRenderer
            .drawString(Display2.graphics, label, this.labelX + this.width - Layout.gap, 1, 24);
      }

      if (this.iconImage != null) {
         Display2.graphics.drawImage(this.iconImage, this.width - Layout.gap, this.height >> 1, 10);
      }

      Image selectedIcon;
      if ((selectedIcon = info.getIconHover()) != null) {
         Display2.graphics
            .drawImage(
               selectedIcon, this.labelX + this.width - Layout.gap, this.height - Layout.gap, 40
            );
      }

      // Children, such as the subtitle label, are painted only here.
      if (this.focused || this.needsClip) {
         super.paint();
      }
   }

   protected void paintDividers() {
      if (this.border > 0) {
         Layout.drawListItemDecor(this);
      }
   }

   /**
    * Returns early when there is no subtitle. The label sits at the same band top as the subtitle
    * in paint, 40 pixels right of the gap when there is an icon. Its width leaves room for two
    * gaps, 40 pixels and the hover icon, and theme 1 makes it two gaps taller.
    */
   public void onShow() {
      super.onShow();
      String subtitle;
      if ((subtitle = this.source.getSubtitle()) == null) {
         return;
      }

      TextLabel label;
      (label = new TextLabel(this.source.getSubtitle(), this.font)).y = 0;
      Image selectedIcon = this.source.getIconHover();
      int extraHeight = 0;
      if (Layout.themeId == 1) {
         extraHeight = Layout.gap << 1;
      }

      if (this.wrappedLines == null) {
         label.setBounds(
            Layout.gap + (this.source.getIcon() != null ? 40 : 0),
            this.height - this.font.getHeight() - this.textY - 10,
            this.width - (Layout.gap << 1) - 40 - (selectedIcon == null ? 0 : selectedIcon.getWidth()),
            this.font.getHeight() + extraHeight
         );
      } else {
         label.setBounds(
            Layout.gap + (this.source.getIcon() != null ? 40 : 0),
            this.height - this.font.getHeight() - this.textY - 10,
            this.width - (Layout.gap << 1) - 40 - (selectedIcon == null ? 0 : selectedIcon.getWidth()),
            this.font.getHeight() + extraHeight
         );
      }

      label.scrolling = false;
      this.refresh();
      this.addComponent(label, false);
      label.updateScrollRange(1000L);
   }

   public void onHide() {
      super.onHide();
      this.refresh();
   }

   /**
    * Only style 1 rows react, and each choose flips toggled.
    */
   public final void handle(Object arg) {
      if (this.mode == 1) {
         this.toggled = !this.toggled;
      }
   }
}
