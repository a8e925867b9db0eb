/*
 * Non-focusable 30×4 divider drawn as two gradient halves with the colour pair reversed, so they
 * mirror about the centre.
 */
package app.ui;

public final class SeparatorWidget extends Widget {

  public SeparatorWidget() {
    this.style.height = 4;
    this.style.width = 30;
    this.height = this.style.height;
    this.width = this.style.width;
    this.focusable = false;
  }

  public final void paint() {
    // A width of 30 gives two 13-pixel halves spanning x 2 to 28.
    ImageCache.drawGradientRect(Screen.graphics, 4945818, -1, 2, 0, this.width - 4 >> 1, 1, true);
    ImageCache.drawGradientRect(Screen.graphics, -1, 4945818,
            2 + (this.width - 4 >> 1), 0, this.width - 4 >> 1, 1, true);
  }
}
