package app.ui2;

import java.util.Vector;

public final class SelectionMenu extends Container
    implements CommandListener2
{
    private TextRenderer itemFont;
    private TextRenderer selectedFont;
    private Vector items;
    private int selectedIndex;
    private int itemHeight;
    public boolean selectionChanged;
    public Component scrollBar;

    public SelectionMenu()
    {
        // Both fonts are the default font, so itemHeight is its height plus smallGap above and
        // below.
        itemFont = Resources.defaultFont;
        selectedFont = Resources.defaultFont;
        itemHeight = Math.max(itemFont.getHeight(), selectedFont.getHeight()) + 2 * Layout.smallGap;
        selectedIndex = 0;
        selectionChanged = false;
        padding = 1;
        frame = 3;
        backCommand = new MenuCommand(0, Localizer.get(0), this);
        confirmCommand = new MenuCommand(2, Localizer.get(7), this);
        fillWidth = true;
        needsLayout = true;
    }

    public final void setItems(Vector vector, int i)
    {
        selectedIndex = 0;
        armed = false;
        // selectionChanged is set when a different vector replaces an existing one; the next
        // confirmSelection then skips closing the menu once and clears the flag.
        if(items != null && items != vector)
            selectionChanged = true;
        items = vector;
        int j = vector.size();
        itemHeight = Math.max(itemFont.getHeight(), selectedFont.getHeight()) + 2 * Layout.smallGap;
        contentSize.height = j * itemHeight;
        // Shift binds looser than +, so this is content height plus (frame + padding) * 2, capped
        // at Screen.maxHeight. For example, 5 rows of 20 px with frame 3 and padding 1 give 100 +
        // 8 = 108.
        viewHeight = contentSize.height + (frame + padding << 1) > Screen.maxHeight ? Screen.maxHeight : contentSize.height + (frame + padding << 1);
        int k = j;
        // The width is only raised, never reset, so it keeps the widest label from earlier item
        // sets.
        while(--k >= 0)
        {
            int l = itemFont.getWidth(((MenuCommand)vector.elementAt(k)).label);
            contentSize.width = contentSize.width > l ? contentSize.width : l;
        }

        // The width is at least half the screen.
        if(contentSize.width < Screen.centerX)
            contentSize.width = Screen.centerX;
        width = contentSize.width + 2 * (padding + frame);
        limitY = Screen.height - Layout.bottomMargin - viewHeight - 1;
        bottomY = Screen.height - Layout.bottomMargin;
        // Placement: 0 puts the menu at 1, 1 right-aligns it, and anything else centres it;
        // originY always gets the same value as originX.
        if(i == 0)
        {
            originX = 1;
            originY = 1;
        } else
        if(i == 1)
        {
            originX = Screen.width - width;
            originY = Screen.width - width;
        } else
        {
            originX = Screen.centerX - (width >> 1);
            originY = Screen.centerX - (width >> 1);
        }
    }

    public final void paint()
    {
        Screen.graphics.translate(-offsetX, -offsetY);
        if(items != null && !items.isEmpty())
        {
            int i = items.size();
            for(int j = 0; j < i; j++)
            {
                // The selected row gets a gradient, using focus colours while armed, plus a border
                // drawn after its text.
                if(selectedIndex == j)
                    GradientDrawer.drawGradientRect(Screen.graphics, armed ? Layout.focusStartColor : Layout.normalStartColor, armed ? Layout.focusEndColor : Layout.normalEndColor, 0, j * itemHeight, width - (padding + frame << 1) - 1, itemHeight - 1, false);
                itemFont.drawText(Screen.graphics, ((MenuCommand)items.elementAt(j)).label, Layout.smallGap, j * itemHeight + Layout.smallGap, 20);
                if(selectedIndex == j)
                {
                    Screen.graphics.setColor(Layout.borderColor);
                    Screen.graphics.drawRect(0, j * itemHeight, width - (padding + frame << 1) - 1, itemHeight - 1);
                }
                if(((MenuCommand)items.elementAt(j)).icon != null)
                    Screen.graphics.drawImage(((MenuCommand)items.elementAt(j)).icon, width - (padding + frame << 1) - 1, j * itemHeight + Layout.smallGap, 24);
            }
        }
        Screen.graphics.translate(offsetX, offsetY);
    }

    public final boolean handlePress(int i, int j)
    {
        int k = indexAt(i, j);
        // A press outside every row keeps the current selection but disarms.
        selectedIndex = k >= 0 ? k : selectedIndex;
        armed = k >= 0;
        return super.handlePress(i, j);
    }

    public final boolean handleRelease(int i, int j)
    {
        if(super.handleRelease(i, j))
        {
            armed = false;
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean handleDrag(int i, int j)
    {
        int k = indexAt(i, j);
        // A drag confirms only while the pointer is still over the selected row, the menu is armed
        // and not locked; over that row otherwise it disarms.
        if(selectedIndex == k)
        {
            selectedIndex = k;
            if(armed && !locked)
            {
                confirmSelection();
                return true;
            }
            armed = false;
        }
        return super.handleDrag(i, j);
    }

    private int indexAt(int i, int j)
    {
        if(items == null || items.isEmpty())
            return -1;
        int k = items.size();
        for(int l = 0; l < k; l++)
        {
            // Local coordinates use originX horizontally but bottomY vertically, plus scroll
            // offsets, and are tested against each row band in turn.
            int localX = i - originX - padding + offsetX;
            int localY = j - bottomY - padding + offsetY;
            if(localX > 0 && localX < width && localY > l * itemHeight && localY < l * itemHeight + itemHeight)
                return l;
        }

        return -1;
    }

    public final boolean handleKey(int i, int j)
    {
        boolean flag = false;
        // j is the key code and i the event kind: -3 and -4 are consumed with no action, -5 arms
        // on one kind and confirms on kind 1, and -2 or -1 with kind 0 move the selection.
        if(j == -3 || j == -4)
            return true;
        if(j == -5)
        {
            if(i == 1)
            {
                confirmSelection();
                armed = false;
            } else
            {
                armed = true;
            }
            return true;
        }
        if(j == -2 && i == 0)
        {
            if(items != null && !items.isEmpty())
            {
                if(selectedIndex < items.size() - 1)
                    selectedIndex++;
                else
                    selectedIndex = 0;
                flag = true;
            }
        } else
        if(j == -1 && i == 0 && items != null && !items.isEmpty())
        {
            if(selectedIndex > 0)
                selectedIndex--;
            else
                selectedIndex = items.size() - 1;
            flag = true;
        }
        if(flag)
            scrollTo(0, selectedIndex * itemHeight, width - (frame + padding << 1), itemHeight);
        return flag;
    }

    protected final void onShow()
    {
        super.onShow();
        Layout.attach(this);
    }

    public final void onHide()
    {
        Layout.detach(this);
    }

    public static void closeCurrentMenu()
    {
        ((ScreenManager)Screen.getCurrent()).closeMenu();
    }

    private void confirmSelection()
    {
        // Does nothing for a missing list or an out-of-range selection.
        if(items == null || selectedIndex < 0 || selectedIndex >= items.size())
            return;
        if(!selectionChanged)
            ((ScreenManager)Screen.getCurrent()).closeMenu();
        else
            selectionChanged = false;
        ((MenuCommand)items.elementAt(selectedIndex)).execute(new MenuCommand[] {
            (MenuCommand)items.elementAt(selectedIndex)
        });
    }

    /**
     * Back (id 0) closes the current screen's menu; confirm (id 2) acts like pressing on the
     * selected row.
     */
    public final void handleCommand(Object obj)
    {
        MenuCommand command;
        switch((command = (MenuCommand)((Object[])obj)[0]).id)
        {
        case 0:
            closeCurrentMenu();
            break;

        case 2:
            confirmSelection();
            break;
        }
    }
}
