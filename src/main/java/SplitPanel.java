/**
 * A screen-sized container split into a focusable SelectableList on top and a plain Container
 * below, with a two-pixel gap between them where a separator is painted. It lays out the top
 * list's items in a single row, either at their own widths or sharing the pane width equally.
 */
public final class SplitPanel extends Container
{

    private SplitPanel(int x, int y, int width, int height)
    {
        // The panel always starts at 0,0 and splits at Layout.headerHeight; x and y are not passed
        // on.
        this(0, 0, width, height, Layout.headerHeight);
    }

    private SplitPanel(int x, int y, int width, int height, int splitPos)
    {
        super(x, y, width, height);
        focusable = false;
        scrollable = false;
        topPane = new SelectableList(0, 0, width, splitPos);
        // The bottom pane begins two pixels below the split and takes the remaining height.
        bottomPane = new Container(0, splitPos + 2, width, height - splitPos - 2);
        add(topPane, false);
        add(bottomPane, false);
        // Scroll events from the top list go to a ScrollHandler that holds this panel.
        topPane.listener = new ScrollHandler(this);
        topPane.focusable = true;
    }

    public SplitPanel()
    {
        this(0, 0, Display2.screenWidth, Display2.screenHeight);
    }

    protected final void paintSeparator()
    {
        Display2.graphics.setColor(0x6aaaf9);
        // A one-unit-high drawRect outlines two pixel rows, which fill the gap at topPane.height.
        Display2.graphics.drawRect(0, topPane.height, bottomPane.width - 1, 1);
    }

    public final void onResize()
    {
        super.onResize();
        // The list is laid out again after the container has resized.
        topPane.relayout();
    }

    public final void layoutRows()
    {
        if(topPane.variableItemWidths)
        {
            int nextX = 0;
            for(int i = 0; i < topPane.items.length; i++)
            {
                topPane.items[i].x = nextX;
                topPane.items[i].baseX = nextX;
                nextX += topPane.items[i].width;
            }

        } else
        {
            // Items share the pane width equally.
            int nextX = 0;
            for(int i = 0; i < topPane.items.length; i++)
            {
                // Integer division leaves any remainder unused at the right. Example: width 240
                // with border plus padding 4 and 3 items gives (240-8)/3 = 77 each.
                topPane.items[i].width = (topPane.width - 2 * (border + padding)) / topPane.items.length;
                topPane.items[i].x = nextX;
                topPane.items[i].baseX = nextX;
                nextX += topPane.items[i].width;
            }

        }
    }

    public SelectableList topPane;
    public Container bottomPane;
}
