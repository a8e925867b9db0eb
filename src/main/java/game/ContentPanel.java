/*
 * A full-screen container split into a header SelectableList on top and a content
 * ComponentContainer below it, with a two-pixel gap between them where paintDividers draws a
 * one-pixel-high rectangle. relayout runs the superclass layout first and then refreshes the
 * header. layoutItems places the header items side by side, either keeping their widths or giving
 * each an equal share.
 */
package game;

public final class ContentPanel extends ComponentContainer {

    private ContentPanel(int x, int y, int width, int height) {
        this(0, 0, width, height, Layout.margin);
    }

    private ContentPanel(int x, int y, int width, int height, int headerHeight) {
        super(x, y, width, height);
        focusable = false;
        scrollable = false;
        titleBar = new SelectableList(0, 0, width, headerHeight);
        // Starts two pixels below the header and is shortened by the header height plus two, so
        // both parts fit inside the panel height.
        contentPane = new ComponentContainer(0, headerHeight + 2, width, height - headerHeight - 2);
        addComponent(titleBar, false);
        addComponent(contentPane, false);
        titleBar.listener = new HeaderAdapter(this);
        titleBar.focusable = true;
    }

    public ContentPanel() {
        this(0, 0, Display2.width, Display2.height);
    }

    protected final void paintDividers() {
        Display2.graphics.setColor(6990585);
        Display2.graphics.drawRect(0, titleBar.height, contentPane.width - 1, 1);
    }

    public final void relayout() {
        super.relayout();
        titleBar.refresh();
    }

    /** Adjust column/item positions. */
    public final void layoutItems() {
        int pos;
        int i;
        if (titleBar.autoSize) { // keep current widths
            for (pos = 0, i = 0; i < titleBar.items.length; pos += titleBar.items[i].width, i++) {
                titleBar.items[i].x = pos;
                titleBar.items[i].targetX = pos;
            }
        } else { // split equally
            for (pos = 0, i = 0; i < titleBar.items.length; i++) {
                // For example, a width of 240 with border 2, padding 4 and three items gives (240
                // - 12) / 3 = 76 each; integer division can leave a few pixels unused at the
                // right.
                titleBar.items[i].width = (titleBar.width - 2 * (border + padding)) / titleBar.items.length;
                titleBar.items[i].x = pos;
                titleBar.items[i].targetX = pos;
                pos += titleBar.items[i].width;
            }
        }
    }

    public SelectableList titleBar;
    public ComponentContainer contentPane;
}
