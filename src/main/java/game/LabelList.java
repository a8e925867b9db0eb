/*
 * Draws an array of label strings one per row with itemRenderer, shifted by the scroll position,
 * and scrolls on key presses within zero and scrollLimit. Nothing is drawn while messages is
 * non-null.
 */
package game;

import java.util.Vector;

public class LabelList extends Widget {

    public LabelList() {
        labels = new String[0];
        padding = Layout.gap;
        scrollable = true;
    }

    public void paint() {
        if (messages != null || labels == null) {
            return;
        }
        int itemY = 0;
        for (int i = 0; i < labels.length; i++) {
            // 17 starts each label at mid-width, 24 at the right padding
            int xOffset = 0;
            if (lineHeight == 17) {
                xOffset = width >> 1;
            } else if (lineHeight == 24) {
                xOffset = width - padding;
            }
            // Skips rows whose bottom is still above the top edge, and the loop stops once the
            // next row starts below height; each row advances by the font height plus itemGap.
            if (itemY - scrollY + itemRenderer.getHeight() >= 0) {
                itemRenderer.drawString(Display2.graphics, labels[i], xOffset - scrollX, itemY - scrollY, lineHeight);
            }
            itemY += itemRenderer.getHeight() + itemGap;
            if (itemY - scrollY > height) {
                return;
            }
        }
    }

    public final boolean keyPressed(int id, int gameAction) {
        // Scrolls only when the content is taller than the padded area; action -2 asks for the
        // area one padded height further on, action -1 for one row earlier, limited by scrollLimit
        // and by zero respectively.
        if (gameAction == -2 && contentSize.height > height - 2 * padding && scrollPos < scrollLimit) {
            scrollIntoView(x + padding, scrollPos + height - 2 * padding, width - 2 * padding, itemRenderer.getHeight());
            return true;
        }
        if (gameAction == -1 && contentSize.height > height - 2 * padding && scrollPos > 0) {
            scrollIntoView(x + padding, scrollPos - itemRenderer.getHeight(), width - 2 * padding, itemRenderer.getHeight());
            return true;
        }
        return false;
    }

    protected Font itemRenderer;
    public Vector messages;
    public int scrollLimit;
    private int lineHeight = 20;
    public int itemGap = 3;
    private String[] labels;
}
