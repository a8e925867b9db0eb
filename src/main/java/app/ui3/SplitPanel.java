/*
 * Splits the full screen into a selectable header list on top and a body component below. A
 * 2-pixel divider sits between them, and the header items are laid out side by side.
 */
package app.ui3;

public final class SplitPanel extends Component {

    private SplitPanel(int i, int j, int k, int l) {
        // Ignores the given position and uses Layout.headerHeight for the header height.
        this(0, 0, k, l, Layout.headerHeight);
    }

    private SplitPanel(int i, int j, int k, int l, int i1) {
        super(i, j, k, l);
        selectable = false;
        scrollable = false;
        this.header = new SelectableList(0, 0, k, i1);
        // The body starts 2 pixels below the header and is 2 pixels shorter, leaving room for the
        // divider drawn in paintDecorations.
        this.body = new Component(0, i1 + 2, k, l - i1 - 2);
        this.add(this.header, false);
        this.add(this.body, false);
        this.header.listener = new ScrollHandler(this);
        this.header.selectable = true;
    }

    public SplitPanel() {
        this(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    protected final void paintDecorations() {
        GameCanvas.graphics.setColor(6990585);
        // A drawRect of height 1 covers two pixel rows, filling the 2-pixel gap exactly at y =
        // header.height.
        GameCanvas.graphics.drawRect(0, this.header.height, this.body.width - 1, 1);
    }

    public final void refresh() {
        super.refresh();
        this.header.updateItems();
    }

    public final void layoutChildren() {
        if (this.header.keepItemWidths) {
            int i = 0;
            // Keeps each item's own width and places the items end to end from 0.
            for (int j = 0; j < this.header.items.length; j++) {
                Item menu2 = this.header.items[j];
                this.header.items[j].x = i;
                menu2.originX = i;
                i += this.header.items[j].width;
            }

            return;
        }
        int k = 0;
        for (int l = 0; l < this.header.items.length; l++) {
            // Divides the header's inner width evenly, dropping the remainder. For example, width
            // 240 with border 1 and padding 2 gives 234/3 = 78, so items sit at 0, 78 and 156.
            this.header.items[l].width = (this.header.width - 2 * (border + padding)) / this.header.items.length;
            Item menu3 = this.header.items[l];
            this.header.items[l].x = k;
            menu3.originX = k;
            k += this.header.items[l].width;
        }
    }

    public SelectableList header;
    public Component body;
}
