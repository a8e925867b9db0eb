/*
 * Builds a full-screen panel with a SelectList strip of header height on top and a detail
 * container below, separated by a 2-pixel gap that drawSeparator outlines. The list's listener is
 * a ScrollHandler bound to this panel. layoutItems places the list's entries side by side, either
 * at their own widths or in equal shares.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

public final class SplitPanel extends Container {
    public SelectList list;
    public Container detailPane;

    private SplitPanel(int x, int y, int width, int height) {
        this(0, 0, width, height, Layout.HEADER_HEIGHT);
    }

    private SplitPanel(int x, int y, int width, int height, int headerHeight) {
        super(x, y, width, height);
        this.transparent = false;
        this.focusable = false;
        this.list = new SelectList(0, 0, width, headerHeight);
        // The pane starts 2 pixels below the list and loses those rows plus the header; for height
        // 320 and header 30 it sits at y 32 with height 288.
        this.detailPane = new Container(0, headerHeight + 2, width, height - headerHeight - 2);
        this.addChild(this.list, false);
        this.addChild(this.detailPane, false);
        this.list.listener = new ScrollHandler(this);
        this.list.transparent = true;
    }

    public SplitPanel() {
        this(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    protected final void drawSeparator() {
        Graphics graphics;
        (graphics = Screen.graphics).setColor(6990585);
        // A drawRect 1 pixel high outlines rows list.height and list.height + 1, filling exactly
        // the gap left between the list and the pane.
        graphics.drawRect(0, this.list.height, this.detailPane.width - 1, 1);
    }

    public final void relayout() {
        super.relayout();
        this.list.layout();
    }

    public final void layoutItems() {
        int index;
        int offset;
        Component entry;
        if (this.list.fixedSizes) {
            offset = 0;

            for (index = 0; index < this.list.entries.length; ++index) {
                entry = this.list.entries[index];
                this.list.entries[index].x = offset;
                entry.y = offset;
                offset += this.list.entries[index].width;
            }
        } else {
            offset = 0;

            for (index = 0; index < this.list.entries.length; ++index) {
                // Equal shares round down: list width 240 with margin 2 and padding 4 across 3
                // entries gives (240 - 12) / 3 = 76 each. An empty entry array skips the loop, so
                // the division never runs.
                this.list.entries[index].width = (this.list.width - (this.margin + this.padding) * 2) / this.list.entries.length;
                entry = this.list.entries[index];
                this.list.entries[index].x = offset;
                entry.y = offset;
                offset += this.list.entries[index].width;
            }
        }

    }
}
