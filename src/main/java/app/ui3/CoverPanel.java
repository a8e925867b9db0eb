/*
 * Draws one list row with an icon column on the left, a title beside it and, depending on mode2,
 * either a subtitle and right-hand label (0) or a 64-pixel progress bar read from a TradeItem
 * source (1). The column width lives in the static maxWidth, which every panel shares: the
 * constructor sets it to 43, paintContent widens it to the widest icon it meets, and clears sets
 * it to 0. initTextBox builds a scrolling subtitle child whose indent paintContent keeps equal to
 * that width, and reset takes it away again. When setFrames gives a positive count, updateFrame
 * steps a frame index every 100 ms and paintContent draws that frame.
 */
package app.ui3;

import javax.microedition.lcdui.Image;

public final class CoverPanel extends ListItem {
    /**
     * Shared by all panels, so one wide icon widens the column for every row; for example, icons
     * 32 then 50 wide give columns of 43 and then 50, and a later 32-wide icon still gets 50.
     */
    private static    int       maxWidth;
    /**
     * Chooses the trailing content in paintContent: 0 draws subtitle and label, 1 draws a progress
     * bar, and any other value draws neither.
     */
    public   byte   mode2;
    private MarqueeLabel   trackAnimator;

    /**
     * paintContent calls draw on this whenever frameCount is above 0, so a positive count needs a
     * listener.
     */
    private FrameStrip  frameListener;
    private int  frameCount;
    /**
     * Index of the frame to draw, kept in the range 0 to frameCount - 1 by updateFrame.
     */
    private int  frameIndex;
    private long lastFrameTime;

    public CoverPanel(MenuItemInfo source, int x, int y, int width, 
            int height) {
        super(source, 0, 0, width, height);
        // Each new panel puts the shared column width back to 43, replacing any wider value
        // earlier panels set.
        maxWidth = 43;
    }

    public final void setFrames(FrameStrip listener, int count) {
        this.frameListener = listener;
        this.frameCount    = count;
    }

    public final void drawItem() {
        // Only selected rows get the blue fill; other rows keep whatever is behind them.
        if (selected) {
            GameCanvas.graphics.setColor(0x316ac5);
            GameCanvas.graphics.fillRect(0, 0, width, height);
        }
    }

    /**
     * Two one-pixel lines at rows 0 and 1 form the row's top separator.
     */
    public final void drawItemFrame() {
        GameCanvas.graphics.setColor(0xd0cebf);
        GameCanvas.graphics.drawLine(0, 0, width, 0);
        GameCanvas.graphics.setColor(0xe3e0d0);
        GameCanvas.graphics.drawLine(0, 1, width, 1);
    }

    public final void initTextBox() {
        super.initTextBox();
        // Drops the previous marquee child so calling this again does not stack a second one.
        removeAllChildren();

        String sub;
        // With no subtitle, no marquee is built; otherwise it starts at the column edge, sits its
        // style height plus verticalPadding plus 10 above the bottom, and spans the width less two
        // paddings and the column.
        if ((sub = this.source.getSubtitle()) == null) return;

        (this.trackAnimator = new MarqueeLabel(this.source
                .getSubtitle(), 
            this.selectedWrapStyle)).setBounds(maxWidth, 
            height - this.selectedWrapStyle.getHeight() 
                - verticalPadding - 
                10, width - (UiPainter.padding << 1) 
                - maxWidth, 
            this.selectedWrapStyle.getHeight() + (UiPainter.padding << 1));
        this.addChild(this.trackAnimator, false);
        this.trackAnimator.setDelay(1000L);
    }

    public final void reset() {
        super.reset();
        // Nulling the field stops paintContent from setting the indent on a marquee that is no
        // longer a child.
        this.removeChild(this.trackAnimator);
        this.trackAnimator = null;
    }

    public final void paintContent() {
        MenuItemInfo     item;
        Image    icon = (item = this.source).getIcon();
        int      titleY = this.verticalPadding;
        int      iconWidth = icon != null ? icon.getWidth() : 
            0;

        // The local iconWidth ends up as the shared column width: a 50-wide icon with maxWidth 43
        // raises both to 50, while a 20-wide icon or no icon uses 43.
        if (iconWidth > maxWidth)
            maxWidth = iconWidth;
        else
            iconWidth = maxWidth;

        // Keeps the marquee's indent equal to the column width after it may have grown above.
        if (this.trackAnimator != null) this.trackAnimator.indent =
            maxWidth;

        // The base content is painted inside a clip that starts right of the column and one font
        // line down, and the old clip is restored afterwards so later drawing is not cut off.
        if (this.selected || highlighted) {
            int oldClipX = GameCanvas.graphics.getClipX();
            int oldClipY = GameCanvas.graphics.getClipY();
            int oldClipW = GameCanvas.graphics.getClipWidth();
            int oldClipH = GameCanvas.graphics.getClipHeight();
            int offsetY;
            GameCanvas.graphics.clipRect(iconWidth, offsetY = 
                Assets.font.getHeight(), width - 
                iconWidth, height - offsetY);
            super.paintContent();
            GameCanvas.graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }

        if (this.frameCount > 0)
            this.frameListener.draw(this.frameIndex, 
            0, 
            0, 
            0, GameCanvas.graphics);

        // Anchor 3 is HCENTER|VCENTER, so the icon is centred in its column and on the row's
        // half-height.
        if (icon != null) GameCanvas.graphics.drawImage(icon, iconWidth >> 1, 
            height >> 1, 
            3);

        // Selected rows draw the title with the selected style, clipped to the area right of the
        // column, and restore the clip before updating that style.
        if (this.selected) {
            int oldClipX = GameCanvas.graphics.getClipX();
            int oldClipY = GameCanvas.graphics.getClipY();
            int oldClipW = GameCanvas.graphics.getClipWidth();
            int oldClipH = GameCanvas.graphics.getClipHeight();
            GameCanvas.graphics.clipRect(UiPainter.padding + iconWidth, 
            0, width - iconWidth, 
            height);
            this.selectedTitleText.drawString(GameCanvas.graphics, item.getTitle(), 
                UiPainter.padding + iconWidth, 
                titleY, 20);
            GameCanvas.graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
            selectedTitleText.update();
        } else {
            this.titleText.drawString(GameCanvas.graphics, item.getTitle(), 
                UiPainter.padding + iconWidth, 
                titleY, 20);
            titleText.update();
        }

        switch (this.mode2) {
        case 0:
            String subtitle;
            if ((subtitle = item.getSubtitle()) != null) {
                int oldClipX = GameCanvas.graphics.getClipX();
                int oldClipY = GameCanvas.graphics.getClipY();
                int oldClipW = GameCanvas.graphics.getClipWidth();
                int oldClipH = GameCanvas.graphics.getClipHeight();
                GameCanvas.graphics.clipRect(UiPainter.padding + (icon != null ? iconWidth : 0), 
                height - this.selectedWrapStyle.getHeight() - this.verticalPadding - 10, width - 
                    20 - UiPainter.padding - iconWidth, 
                height);

                // The subtitle is drawn only on unselected rows; the clip is set and restored in
                // both cases.
                if (!this.selected) this.subtitleText.drawString(GameCanvas.graphics, subtitle, 
                    UiPainter.padding + iconWidth, 
                    height - this.selectedWrapStyle.getHeight() - this.verticalPadding - 10, 20);
                GameCanvas.graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
            }

            String button;
            if ((button = item.getLabel()) != null) labelText.drawString(GameCanvas.graphics, 
                button, 
                x + width - 
                    UiPainter.padding, 1, 24);
            break;
        case 1:
            TradeItem tradeItem;
            // In mode 1 the source is cast to TradeItem, so any other source type throws here; a
            // maxProgress of 0 or less skips the bar.
            if ((tradeItem = (TradeItem) this.source).maxProgress > 0) {
                int barX = UiPainter.padding + iconWidth;
                int barY = (height >> 1) 
                    + UiPainter.padding;
                GameCanvas.graphics.setColor(0xe1e1e1);
                HudRenderer.drawFilledBox(barX, barY, 
                    64, 
                    6, GameCanvas.graphics);

                if (tradeItem.progress > 0) {
                    GameCanvas.graphics.setColor(0xff7f00);
                    // The fill is progress * 64 / maxProgress: progress 3 of 8 gives 192 / 8 = 24
                    // pixels; progress above maxProgress gives a fill wider than the 64-pixel
                    // frame.
                    HudRenderer.drawFilledBox(barX, 
                        barY, 
                        (tradeItem.progress << 6) / 
                            tradeItem.maxProgress, 
                        6, GameCanvas.graphics);
                }

                GameCanvas.graphics.setColor(0xc3c3c3);
                HudRenderer.drawBorder(barX, barY, 
                    64, 
                    6, GameCanvas.graphics);
            }
        }

        // Anchor 40 is BOTTOM|RIGHT, so the selected-state icon sits in the lower right corner,
        // inset by the padding.
        if ((icon = item.getSelectedIcon()) != null) GameCanvas.graphics.drawImage(icon, 
            x 
                + width - UiPainter.padding, height - UiPainter.padding, 40);
    }

    public final void updateFrame() {
        super.updateFrame();

        long timestamp;
        // Advances at most one frame per call, and only when more than 100 ms have passed since
        // the last step; with a count of 4 the index runs 0, 1, 2, 3, 0.
        if (this.frameCount > 0 && (timestamp = System
                .currentTimeMillis()) - this.lastFrameTime > 100L) {
            this.lastFrameTime = timestamp;

            if (++this.frameIndex >= this.frameCount)
                this.frameIndex = 0;
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // After this, rows without icons get a zero-width column until a constructor or a wider
        // icon raises it.
        maxWidth = 0;
    }

    static {
        // Registers under index 1 before calling its own hook; Static's case 1 in both switches
        // must match this number.
        Static.regClass(1);
        cinitclone();
    }
}
