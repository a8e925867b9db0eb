/*
 * Draws an array of strings one per line with a BitmapFont, aligned left, centered or right, and
 * scrolls on key codes. Code -2 moves down by the inner height and -1 moves up by one line.
 */
import java.util.Vector;

public class TextListPanel extends Widget
{

    public TextListPanel()
    {
        alignment = 20;
        lineGap = 3;
        items = new String[0];
        padding = Layout.defaultPadding;
        scrollable = true;
    }

    public final void drawItems()
    {
        // Draws only when lines is null and items is non-null.
        if(lines != null || items == null)
            return;
        int top = 0;
        for(int i = 0; i < items.length; i++)
        {
            // Alignment uses the Graphics anchor values: 17 centered, 24 right.
            int drawX;
            if(alignment == 17)
                drawX = width >> 1;
            else
            if(alignment == 24)
                drawX = width - padding;
            else
                drawX = 0;
            // Lines entirely above the view are skipped. Drawing stops once a line starts below
            // the bottom edge.
            if(top - scrollY + renderer.getHeight() >= 0)
                renderer.drawString(Display2.graphics, items[i], drawX - scrollX, top - scrollY, alignment);
            top += renderer.getHeight() + lineGap;
            if(top - scrollY > height)
                return;
        }

    }

    public final boolean onKeyScroll(int gameAction, int keyCode)
    {
        // Scrolling happens only when the content is taller than the inner area and the view is
        // inside 0..maxOffset. Any other case returns false, which leaves the key unhandled.
        if(keyCode == -2 && content.totalHeight > height - 2 * padding && viewTop < maxOffset)
            scrollToVisible(x + padding, viewTop + height - 2 * padding, width - 2 * padding, renderer.getHeight());
        else
        if(keyCode == -1 && content.totalHeight > height - 2 * padding && viewTop > 0)
            scrollToVisible(x + padding, viewTop - renderer.getHeight(), width - 2 * padding, renderer.getHeight());
        else
            return false;
        return true;
    }

    protected BitmapFont renderer;
    private String items[];
    private int alignment;
    public int lineGap;
    public Vector lines;
    public int maxOffset;
}
