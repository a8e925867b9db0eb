/*
 * Paints a list row with an icon column on the left, a title, and either subtitle and detail text
 * (mode 0) or a progress bar (mode 1), plus optional sprite-sheet animation and a hover icon. The
 * column width is the static minWidth, which all panels share and which paint widens to the widest
 * icon seen, so rows line up. onShow builds a subtitle TextLabel child that onHide removes, and
 * update advances the frame index that paint draws.
 */
package game;

import javax.microedition.lcdui.Image;

public final class AnimatedPanel extends Panel {
  static {
    Static.regClass(1);cinitclone();}
  private int frameCount; private int frameIndex;
  
  private long lastFrameTime;
  
  private TextLabel textView;
/**
 * Shared by every panel: each constructor sets it to 43, paint raises it to any wider icon, and
 * clears sets it to 0.
 */
private static int minWidth;
  private SpriteSheet frames;
/**
 * 0 draws subtitle and detail text, 1 draws a progress bar from a ProgressItem source, and other
 * values draw neither.
 */
public byte mode;

  public AnimatedPanel(IconSource iconSource, int x, int y, int panelWidth, int panelHeight) {
    super(iconSource, 0, 0, panelWidth, panelHeight);
    minWidth = 43;
  }

  /**
   * A count of 0 turns animation off, since paint and update both test frameCount > 0.
   */
  public final void setAnimation(SpriteSheet sheet, int count) {
    frames = sheet;
    frameCount = count;
  }

  public final void paintBackground() {
    if (focused) {
      Display2.graphics.setColor(-13538619);
      Display2.graphics.fillRect(0, 0, width, height);
    }
  }
  public final void paintDividers() {
    Display2.graphics.setColor(13684415);
    Display2.graphics.drawLine(0, 0, width, 0);
    Display2.graphics.setColor(14934224);
    Display2.graphics.drawLine(0, 1, width, 1);
  }
  
  public final void onShow() {
    super.onShow();
    removeAll();
    String str;
    if ((str = source.getSubtitle()) == null) { return;
    }
    textView = new TextLabel(source.getSubtitle(), font);
    // The label starts right of the icon column and sits 10 pixels above the bottom text line;
    // e.g. width 240, gap 2 and minWidth 43 give a label 193 wide.
    textView.setBounds(minWidth, height - font.getHeight() - textY - 10, width - (Layout.gap << 1) - minWidth, font.getHeight() + (Layout.gap << 1));
    addComponent(textView, false);
    textView.updateScrollRange(1000L);
  }
  public final void onHide() {
    super.onHide();
    removeComponent(textView);
    textView = null;
  }

  public final void paint()
  {
    IconSource iconSource = source;
    Image icon = iconSource.getIcon();
    int textTop = textY;
    
    int iconWidth;
    iconWidth = icon != null ? icon.getWidth() : 0;
    
    // Widens the column for every panel; e.g. a 50-pixel icon with minWidth 43 makes both 50, and
    // a null icon uses 43.
    if (iconWidth > minWidth) minWidth = iconWidth; 
    else {
      iconWidth = minWidth;
    }

    if (textView != null) {
     ((TextLabel)textView).targetX = minWidth;
    }
    if ((focused) || (needsClip))
    {
      int clipX = Display2.graphics.getClipX();
      int clipY = Display2.graphics.getClipY();
      int clipWidth = Display2.graphics.getClipWidth();
      int clipHeight = Display2.graphics.getClipHeight();
      int fontHeight = Fonts.base.getHeight();

      // clipRect intersects the current clip, so children paint only right of the icon column and
      // below one base-font line.
      Display2.graphics.clipRect(iconWidth, fontHeight, width - iconWidth, height - fontHeight);
      super.paint();

      Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    if (frameCount > 0) {
      frames.drawFrame(frameIndex, 0, 0, 0, Display2.graphics);
    }
    
    if (icon != null) {
      Display2.graphics.drawImage(icon, iconWidth >> 1, height >> 1, 3);
    }

    if (focused) {
      int clipX = Display2.graphics.getClipX();
      int clipY = Display2.graphics.getClipY();
      int clipWidth = Display2.graphics.getClipWidth();
      int clipHeight = Display2.graphics.getClipHeight();
      Display2.graphics.clipRect(Layout.gap + iconWidth, 0, width - iconWidth, height);
      wideText.drawString(Display2.graphics, iconSource.getTitle(), Layout.gap + iconWidth, textTop, 20);
      Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    } else {
      narrowText.drawString(Display2.graphics, iconSource.getTitle(), Layout.gap + iconWidth, textTop, 20);
    }


    switch (mode)
    {
    case 0:
    {
      String subtitle = iconSource.getSubtitle();

      if (subtitle != null)
      {
        int clipX = Display2.graphics.getClipX();
        int clipY = Display2.graphics.getClipY();
        int clipWidth = Display2.graphics.getClipWidth();
        int clipHeight = Display2.graphics.getClipHeight();
        Display2.graphics.clipRect(Layout.gap + iconWidth, height - font.getHeight() - textY - 10, width - 20 - Layout.gap - iconWidth, height);
        if (!focused) {
          textRenderer.drawString(Display2.graphics, subtitle, Layout.gap + iconWidth, height - font.getHeight() - textY - 10, 20);
        }

        Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

      String description = iconSource.getDetail();

      if (description != null) {
        captionRenderer.drawString(Display2.graphics, description, labelX + width - Layout.gap, 1, 24);
      }
      break;
    }
    case 1:
    {
      ProgressItem progress;
      // This mode assumes the source is a ProgressItem; a max of zero or less draws no bar.
      if ((progress = (ProgressItem)source).max > 0)
      {
        // Progress bar, 64 pixels wide at full value
        int barX = Layout.gap + iconWidth;
        int barY = (height >> 1) + Layout.gap;
        Display2.graphics.setColor(14803425);
        UiPainter.drawCard(barX, barY, 64, 6, Display2.graphics);
        if (progress.current > 0) {
          Display2.graphics.setColor(16744192);
          // The fill is current * 64 / max, e.g. 30 of 120 gives 1920 / 120 = 16 pixels.
          UiPainter.drawCard(barX, barY, (progress.current << 6) / progress.max, 6, Display2.graphics);
        }

        Display2.graphics.setColor(12829635);
        UiPainter.drawBorder(barX, barY, 64, 6, Display2.graphics);
      }
      break;
    }
    }

    Image hoverIcon = iconSource.getIconHover();

    // Anchor 40 pins the hover icon's bottom-right corner at the row's lower right, inset by the
    // gap.
    if (hoverIcon != null)
      Display2.graphics.drawImage(hoverIcon, labelX + width - Layout.gap, height - Layout.gap, 40);
  }

  public final void update()
  {
    super.update();

    long now;
    // Steps one frame once more than 100 ms have passed since the last step and wraps to 0, so a
    // 4-frame loop lasts at least 400 ms.
    if (frameCount > 0)
      if ((now = System.currentTimeMillis()) - lastFrameTime > 100L)
      {
        lastFrameTime = now;
        if (++frameIndex >= frameCount)
          frameIndex = 0;
      }
  }

  public static void cinitclone()  {
	 }
public static void clears()
  {
    minWidth = 0;
  }
}
