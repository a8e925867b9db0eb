/*
 * Paints a scrollable list of text lines with a chosen anchor, skipping lines above the view and
 * stopping below it. Keys -1 and -2 scroll while the content is taller than the inner height.
 */
package app.ui3;

import java.util.Vector;

public class TextListPanel extends Item {

    /**
     * 20 is top-left. paintContent also handles 17 (x at width/2) and 24 (x at width - padding).
     */
    private int anchor = 20;
    public int maxScrollY;
    public Vector entries;
    public int lineSpacing = 3;
    protected Font font;
    private String[] lines;

    public TextListPanel() {
        lines = new String[0];
        padding = Layout.padding;
        scrollable = true;
    }

    // Draws the lines from the top, stopping once they pass the bottom edge
    public final void paintContent() {
        // Draws the lines array only when entries is null.
        if (entries == null && lines != null) {
            int lineY = 0;
            for (int i = 0; i < lines.length; i++) {
                int lineX = anchor == 17 ? width >> 1 : anchor == 24 ? width - padding : 0;
                // Skips lines that end above the visible top after scrolling.
                if (lineY - offsetY + font.getHeight() >= 0) {
                    font.drawString(GameCanvas.graphics, lines[i], lineX - offsetX, lineY - offsetY, anchor);
                }
                // Advances by font height plus lineSpacing and stops once the next line starts
                // below the bottom edge.
                if ((lineY += font.getHeight() + lineSpacing) - offsetY > height) {
                    return;
                }
            }
        }
    }

    public final boolean handleKey(int key, int keyCode) {
        // Key -2 asks to show the region one inner page below scrollY; -1 moves up by one line.
        // Both scroll only when the content overflows, and both return true when the key is
        // consumed.
        if (keyCode == -2 && content.height > height - 2 * padding && scrollY < maxScrollY) {
            scrollToVisible(x + padding, scrollY + height - 2 * padding, width - 2 * padding, font.getHeight());
            return true;
        }
        if (keyCode == -1 && content.height > height - 2 * padding && scrollY > 0) {
            scrollToVisible(x + padding, scrollY - font.getHeight(), width - 2 * padding, font.getHeight());
            return true;
        } else {
            return false;
        }
    }
}
