/*
 * Draws its strings one per row, shifted by scrollOffset and originX, but only while items is
 * null; two key codes step its bounds a page down or a line up.
 */
package app.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextList extends Component {
    private String[] lines = new String[0];
    protected TextRenderer font;
    /**
     * 20 equals Graphics TOP|LEFT; 17 (centre) and 24 (right) are the other anchors drawLines
     * handles.
     */
    private int alignment = 20;
    public int lineSpacing = 3;
    public int scrollMax;
    public Vector items;

    public TextList() {
        this.padding = Layout.PADDING;
        this.focusable = true;
    }

    public final void drawLines() {
        int lineY;
        int index;
        int anchorX;
        int drawX;
        int drawY;
        Graphics graphics;
        if (this.items == null && this.lines != null) {
            lineY = 0;

            for (index = 0; index < this.lines.length; ++index) {
                anchorX = 0;
                if (this.alignment == 17) {
                    anchorX = this.width >> 1;
                } else if (this.alignment == 24) {
                    anchorX = this.width - this.padding;
                }

                drawX = anchorX - this.originX;
                drawY = lineY - this.scrollOffset;
                // Lines above the top are skipped yet still advance lineY.
                if (drawY + this.font.getCharHeight() >= 0) {
                    graphics = Screen.graphics;
                    this.font.drawText(graphics, this.lines[index], drawX, drawY, this.alignment);
                }

                lineY += this.font.getCharHeight() + this.lineSpacing;
                // E.g. char height 12, spacing 3, height 40, no offset: lines at 0, 15, 30 are
                // drawn, then 45 stops.
                if (lineY - this.scrollOffset > this.height) {
                    break;
                }
            }
        }

    }

    public final boolean handleScrollKey(int action, int keyCode) {
        if (keyCode == -2 && this.parent.y > this.height - this.padding * 2) {
            if (this.scrollY < this.scrollMax) {
                // Moves down one inner page (height minus both paddings), one line tall, until
                // scrollY reaches scrollMax.
                this.setBounds(this.x + this.padding, this.scrollY + (this.height - this.padding * 2), this.width - this.padding * 2, this.font.getCharHeight());
                return true;
            }
        } else if (keyCode == -1 && this.parent.y > this.height - this.padding * 2 && this.scrollY > 0) {
            // Moves up by a single line.
            this.setBounds(this.x + this.padding, this.scrollY - this.font.getCharHeight(), this.width - this.padding * 2, this.font.getCharHeight());
            return true;
        }

        return false;
    }
}
