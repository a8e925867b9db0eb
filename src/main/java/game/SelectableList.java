package game;

public final class SelectableList extends ComponentContainer
{
    public int selectedIndex = -1;
    public CommandListener2 listener;

    public SelectableList(int x, int y, int width, int height)
    {
        super(0, 0, width, height);
    }

    public final void clearSelection()
    {
        if (selectedIndex != -1)
        {
            if (selectedIndex < childCount())
            {
                ((IconItem)get(selectedIndex)).pressed = false;
                ((IconItem)get(selectedIndex)).highlighted = false;
                ((IconItem)get(selectedIndex)).focused = false;
            }
            selectedIndex = -1;
        }
    }
}
