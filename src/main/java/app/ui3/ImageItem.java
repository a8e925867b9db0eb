/*
 * Draws one grid cell for a FarmMenu, with the look chosen by the owner's mode. In mode 0 the
 * content is a FarmPlot drawn centered, with its index label at the bottom right. In mode 1 the
 * content is an Image strip from which one 36x32 frame is drawn, plus an optional badge. animate
 * swings animOffset between -1 and 5, and onAttach adds that offset to the y position of selected
 * cells.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

// ============================================================
// ImageItem
// Description: Cell of a FarmMenu grid; draws a farm plot with its index
//   or a two-frame icon, bobbing while selected.
// ============================================================
public final class ImageItem extends Frame {
    /**
     * blinking is true while animOffset counts down.
     */
    private boolean blinking;
    private boolean badged;
    private int animOffset;
    int index;
    Object content;
    private String label;
    private final FarmMenu owner;

    public ImageItem(final FarmMenu parent) {
        this.badged = false;
        this.owner = parent;
    }

    public ImageItem(final FarmMenu parent, final Object content, final int index, final boolean badged) {
        this.badged = false;
        this.owner = parent;
        this.content = content;
        this.index = index;
        // The label is the index in decimal; badged only changes mode 1 drawing.
        this.label = Integer.toString(index);
        this.badged = badged;
    }

    public final void animate() {
        super.animate();
        switch (this.owner.mode) {
            case 0:
            case 1: {
                System.currentTimeMillis();
                // Counts up from 0 until it reaches 5, then switches to counting down until it
                // reaches -1, then switches back.
                if (!this.blinking && ++this.animOffset > 4) {
                    this.blinking = true;
                    return;
                }
                if (this.blinking && --this.animOffset < 0) {
                    this.blinking = false;
                    return;
                }
                break;
            }
        }
    }

    public final void onAttach() {
        if (this.content != null) {
            switch (this.owner.mode) {
                case 0: {
                    final Font font;
                    font = Assets.font;
                    // Unselected cells reset animOffset to 0, so a newly selected cell starts from
                    // rest.
                    int n = this.selected ? this.animOffset : 0;
                    if (!this.selected) {
                        n = (this.animOffset = 0);
                    }
                    final FarmPlot farmPlot;
                    if ((farmPlot = (FarmPlot)this.content).image != null) {
                        GameCanvas.graphics.drawImage(farmPlot.image, this.width - farmPlot.image.getWidth() >> 1, (this.height - farmPlot.image.getHeight() >> 1) + n, 0);
                    }
                    else {
                        // Without a plot image, updateImage is called and the shared placeholder
                        // is drawn centered, without the offset.
                        farmPlot.updateImage();
                        GameCanvas.graphics.drawImage(FarmMenu.placeholder, this.width - FarmMenu.placeholder.getWidth() >> 1, this.height - FarmMenu.placeholder.getHeight() >> 1, 0);
                    }
                    font.drawText(GameCanvas.graphics, this.label, this.width - 2, this.height - font.getHeight() - 2, 24);
                    return;
                }
                case 1: {
                    final Image image = (Image)this.content;
                    // Source x 36 picks the second frame for a selected cell. Badged cells do not
                    // move, and the badge is anchored by its bottom-right corner (anchor 40) near
                    // the cell's corner.
                    final int n2 = this.selected ? 36 : 0;
                    final int n3 = (this.selected && !this.badged) ? this.animOffset : 0;
                    GameCanvas.graphics.drawRegion(image, n2, 0, 36, 32, 0, this.width - 36 >> 1, (this.height - 32 >> 1) + n3, 0);
                    if (this.badged) {
                        GameCanvas.graphics.drawImage(Assets.badgeSet.badge, this.width - 3, this.height - 2 + n3, 40);
                    }
                }
            }
        }
    }
}
