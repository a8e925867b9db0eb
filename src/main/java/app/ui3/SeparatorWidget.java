package app.ui3;

public final class SeparatorWidget extends app.ui3.Item {
    public SeparatorWidget() {
        this.layout.height = 4;
        this.layout.width = 30;
        this.height = this.layout.height;
        this.width = this.layout.width;
        // Fixed 30 x 4 size, and it never takes focus.
        this.focusable = false;
    }

    /**
     * With width 30, halfWidth is 13: the bars span x 2 to 15 and 15 to 28, leaving 2 px on each
     * side.
     */
    @Override
    public final void paint() {
        // Two horizontal gradient bars side by side, mirrored around the middle
        int halfWidth = (this.width - 4) >> 1;
        // Left gradient bar
        app.ui3.DrawUtil.drawGradientBar(app.ui3.GameCanvas.graphics, 4945818, -1, 2, 0, halfWidth, 1, true);
        // Right gradient bar, colors reversed
        app.ui3.DrawUtil.drawGradientBar(app.ui3.GameCanvas.graphics, -1, 4945818, 2 + halfWidth, 0, halfWidth, 1, true);
    }
}
