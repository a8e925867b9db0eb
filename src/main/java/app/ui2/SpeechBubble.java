/*
 * Speech bubble that setText sizes to its text and draw paints centred above a point. setText
 * fixes the lines, width and height that draw and the frame rely on; draw does nothing before the
 * first setText. drawFrame paints relative to the current origin, so both of its callers translate
 * to the box's top-left first.
 */
package app.ui2;

public final class SpeechBubble {
    private String[] lines;
    public int width;
    public int height;
    private int lineHeight;

    public final void setText(String text) {
        lineHeight = Assets.font.getHeight() - 1;
        this.width = Assets.font.stringWidth(text);
        if (this.width > 80) {
            // Try to find a balanced wrap width
            for (int candidate = this.width; candidate >= 40; candidate -= 10) {
                int rows;
                // candidate / (width * lineHeight / candidate) is width over estimated wrapped
                // height; the first candidate no more than twice as wide as tall wins. For 200-px
                // text with lineHeight 14, 100 gives 100 / 28 = 3 but 90 gives 90 / 31 = 2, so 90
                // is used; if none qualifies, the full width stays.
                if ((rows = candidate / (this.width * lineHeight / candidate)) <= 2) {
                    this.width = candidate;
                    break;
                }
            }
            this.lines = Assets.font.wrap(text, this.width);
            // Width is remeasured from the widest wrapped line.
            this.width = 0;
            for (int i = 0; i < this.lines.length; i++) {
                int lineWidth = Assets.font.stringWidth(this.lines[i]);
                if (this.width < lineWidth) {
                    this.width = lineWidth;
                }
            }
            height = this.lines.length * lineHeight + 8;
        } else {
            this.lines = new String[1];
            this.lines[0] = text;
            height = lineHeight + 10;
        }
        // Bubbles narrower than 30 px become 40 wide; others get 10 px of padding.
        this.width = this.width < 30 ? 40 : this.width + 10;
    }

    public final void draw(int x, int y, boolean centered) {
        if (lines == null) {
            return;
        }
        int left = x - (width >> 1);
        // The bubble's bottom sits 6 px above y, leaving room for the 7-px tail drawn from its
        // bottom edge.
        int top = y - height - 6;
        Screen.graphics.translate(left, top);
        // Light bubble background
        Screen.graphics.setColor(15987183);
        Screen.graphics.fillRect(2, 2, width - 4, height - 4);
        for (int i = 0; i < lines.length; i++) {
            if (i < lines.length) {
                Assets.font.drawString(Screen.graphics, lines[i], width >> 1, 2 + i * lineHeight, 17);
            }
        }
        if (centered) {
            drawFrame(width, height, width >> 1);
        } else {
            // A negative tail position suppresses the tail.
            drawFrame(width, height, -1);
        }
        Screen.graphics.translate(-left, -top);
    }

    private static void drawFrame(int w, int h, int tailX) {
        // Black outline border
        Screen.graphics.setColor(0);
        Screen.graphics.drawLine(3, 0, w - 4, 0);
        Screen.graphics.fillRect(0, 3, 1, h - 6);
        Screen.graphics.fillRect(3, h - 1, w - 6, 1);
        Screen.graphics.fillRect(w - 1, 3, 1, h - 6);
        // White inner border
        Screen.graphics.setColor(16777215);
        Screen.graphics.drawLine(3, 1, w - 4, 1);
        Screen.graphics.fillRect(1, 3, 1, h - 6);
        Screen.graphics.fillRect(3, h - 2, w - 6, 1);
        Screen.graphics.fillRect(w - 2, 3, 1, h - 6);
        // Rounded corner fragments from sprite sheet
        Screen.graphics.drawRegion(Assets.images.spriteSheet, 0, 0, 2, 2, 0, 1, 1, 0);              // top-left corner
        Screen.graphics.drawRegion(Assets.images.spriteSheet, 2, 0, 2, 2, 0, w - 3, 1, 0);          // top-right corner
        Screen.graphics.drawRegion(Assets.images.spriteSheet, 0, 2, 2, 2, 0, 1, h - 3, 0);          // bottom-left corner
        Screen.graphics.drawRegion(Assets.images.spriteSheet, 2, 2, 2, 2, 0, w - 3, h - 3, 0);      // bottom-right corner
        // Pointer tail at bottom
        if (tailX > 0) {
            Screen.graphics.drawRegion(Assets.images.spriteSheet, 0, 4, 5, 7, 0, tailX, h - 2, 17);
        }
    }

    /**
     * Same frame as a bubble but with no text or tail; the first argument is ignored.
     */
    public static void drawBox(int unused, int x, int y, int w, int h) {
        Screen.graphics.translate(x, y);
        Screen.graphics.setColor(16777215);
        Screen.graphics.fillRect(2, 2, w - 4, h - 4);
        drawFrame(w, h, -1);
        Screen.graphics.translate(-x, -y);
    }
}
