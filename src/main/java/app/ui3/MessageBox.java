/*
 * Lays out and draws a message panel anchored above the bottom margin, with a height that follows
 * the wrapped text. The constructor fixes the size, the wrapped lines and the text start once.
 * paintContent draws from those fields, and animate advances the icon frame that paintContent
 * reads. Mode 2 adds an animated icon column, and mode 1 replaces the framed background with a
 * solid error fill.
 */
package app.ui3;

public final class MessageBox extends BaseScreen
{
  private String[] lines;
  public int mode;
  private byte frame;
  private int textY;
  private int iconOffset;
  private int iconWidth;

  public MessageBox(String text, Command rightCommand, Command middleCommand, Command leftCommand, int mode)
  {
    this.gap = UiPainter.padding;

    // A missing command falls back to the inherited default command.
    this.rightCommand = (rightCommand == null ? this.defaultCommand : rightCommand);
    this.middleCommand = (middleCommand == null ? this.defaultCommand : middleCommand);
    this.leftCommand = (leftCommand == null ? this.defaultCommand : leftCommand);

    this.frame = 0;
    this.mode = mode;
    if (mode == 2) {
      this.iconOffset = (Assets.strip.frameWidth >> 2);
      this.iconWidth = Assets.strip.frameHeight;
    } else if (mode == 1) {
      this.root = true;
    }
    this.width = (GameCanvas.width - (UiPainter.padding << 1));
    this.contentArea.width = (this.width - 2 * this.gap);

    this.lines = Assets.font.wrap(text, this.width - (mode == 2 ? this.iconOffset + this.gap + this.inset : 2 * (this.gap + this.inset)));
    // Shift binds looser than +, so this is lines times line height plus twice (gap + inset). For
    // example, 3 lines of 12 px with gap 4 and inset 2 give 48, which the check below raises to
    // 60.
    this.height = (Assets.font.getLineHeight() * this.lines.length + (this.gap + this.inset << 1));

    if (this.height < 60) {
      this.height = 60;
    }
    int bottomMargin = UiPainter.margin;

    setBounds(UiPainter.padding, GameCanvas.height - bottomMargin - this.height - this.gap, this.width, this.height);
    this.textY = ((this.height >> 1) - this.lines.length * Assets.font.getLineHeight() / 2 - this.gap - this.inset);
  }

  public final void paint()
  {
    if (this.mode == 1) {
      GameCanvas.graphics.setColor(UiPainter.errorColor);

      GameCanvas.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
    } else {
      super.paint();
    }
  }

  public final void paintContent() {
    super.paintContent();

    if (this.mode == 2) {
      Assets.strip.drawFrame(GameCanvas.graphics, this.frame, this.gap, (this.height >> 1) - (this.iconWidth >> 1) - this.gap, 0, 0);
    }
    int drawY = this.textY;
    for (int i = 0; i < this.lines.length; i++) {
      // Anchor 17 is HCENTER|TOP, so x is each line's centre: half of width plus the icon shift,
      // less two gaps.
      Assets.font.drawString(GameCanvas.graphics, this.lines[i], (this.width + (this.mode == 2 ? this.iconOffset + this.gap : 0) >> 1) - (this.gap << 1), drawY, 17);

      drawY += Assets.font.getLineHeight();
    }
  }

  public final void animate()
  {
    super.animate();

    if (this.mode == 2) {
      // The frame advances on even ticks only and wraps at frameCount.
      if (GameCanvas.tick % 2 == 0) {
        this.frame = (byte)(this.frame + 1); if (this.frame == Assets.strip.frameCount)
          this.frame = 0;
      }
    }
  }
}
