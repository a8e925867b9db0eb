/*
 * Sizes and draws a rounded text bubble. setText wraps the text and fixes width and height. draw
 * does nothing until setText has run, then paints the bubble above a point with an optional
 * pointer. drawFrame paints the outline and corner pieces for both draw and drawBox, relative to
 * an origin the caller has already translated to.
 */
package app.ui3;

public final class SpeechBubble {
    private String[] lines;
    public int width;
    public int height;
    private int lineHeight;

    public final void setText(String text) {
        this.lineHeight = Assets.font.getLineHeight() - 1;
        this.width = Assets.font.stringWidth(text);
        if (this.width > 80) {
            int ratio;
            int maxWidth = this.width;
            while (maxWidth >= 40) {
                // Narrows the wrap width by 10 until width is at most twice the estimated wrapped
                // height. Text 200 px wide with line height 12 gives ratio 16 at 200 and 2 at 80,
                // so it wraps at 80. If the width falls below 40 first, the full width is kept.
                if ((ratio = maxWidth / (this.width * this.lineHeight / maxWidth)) <= 2) {
                    this.width = maxWidth;
                    break;
                }
                maxWidth -= 10;
            }
            this.lines = Assets.font.wrap(text, this.width);
            // Measured again from the wrapped lines, since each line may come out narrower than
            // the wrap width.
            this.width = 0;
            for (int i = 0; i < this.lines.length; i++) {
                int lw = Assets.font.stringWidth(this.lines[i]);
                if (this.width < lw) this.width = lw;
            }
            this.height = this.lines.length * this.lineHeight + 8;
        } else {
            this.lines = new String[1];
            this.lines[0] = text;
            this.height = this.lineHeight + 10;
        }
        // Adds 10 px of side padding, but any width under 30 becomes 40.
        this.width = this.width < 30 ? 40 : this.width + 10;
    }

    public final void draw(int x, int y, boolean centerVertical) {
        if (this.lines == null) return;
        int drawX = x - (this.width >> 1);
        // The bubble is centered on x and ends 6 px above y; the 7 px pointer drawn from height-2
        // reaches y-1.
        int drawY = y - this.height - 6;
        GameCanvas.graphics.translate(drawX, drawY);
        GameCanvas.graphics.setColor(15987183);
        GameCanvas.graphics.fillRect(2, 2, this.width - 4, this.height - 4);
        for (int i = 0; i < this.lines.length; i++) {
            if (i < this.lines.length) {
                Assets.font.drawText(GameCanvas.graphics, this.lines[i], this.width >> 1, 2 + i * this.lineHeight, 17);
            }
        }
        if (centerVertical) {
            // The flag only places the pointer: true centers it, and false passes -1, which
            // drawFrame skips.
            drawFrame(this.width, this.height, this.width >> 1);
        } else {
            drawFrame(this.width, this.height, -1);
        }
        GameCanvas.graphics.translate(-drawX, -drawY);
    }

    private static void drawFrame(int width, int height, int pointerX) {
        GameCanvas.graphics.setColor(0);
        // Black outer edges and white inner edges stop 3 px short of each corner, where the 2x2
        // corner pieces from frameSheet fill in.
        GameCanvas.graphics.drawLine(3, 0, width - 3 - 1, 0);
        GameCanvas.graphics.fillRect(0, 3, 1, height - 6);
        GameCanvas.graphics.fillRect(3, height - 1, width - 6, 1);
        GameCanvas.graphics.fillRect(width - 1, 3, 1, height - 6);
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.drawLine(3, 1, width - 3 - 1, 1);
        GameCanvas.graphics.fillRect(1, 3, 1, height - 6);
        GameCanvas.graphics.fillRect(3, height - 2, width - 6, 1);
        GameCanvas.graphics.fillRect(width - 2, 3, 1, height - 6);
        GameCanvas.graphics.drawRegion(Assets.images.frameSheet, 0, 0, 2, 2, 0, 1, 1, 0);
        GameCanvas.graphics.drawRegion(Assets.images.frameSheet, 2, 0, 2, 2, 0, width - 3, 1, 0);
        GameCanvas.graphics.drawRegion(Assets.images.frameSheet, 0, 2, 2, 2, 0, 1, height - 3, 0);
        GameCanvas.graphics.drawRegion(Assets.images.frameSheet, 2, 2, 2, 2, 0, width - 3, height - 3, 0);
        if (pointerX > 0) {
            GameCanvas.graphics.drawRegion(Assets.images.frameSheet, 0, 4, 5, 7, 0, pointerX, height - 2, 17);
        }
    }

    /**
     * A plain white bubble with no pointer, which AnimatedSprite draws behind its labels.
     */
    public static void drawBox(int color, int x, int y, int width, int height) {
        GameCanvas.graphics.translate(x, y);
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.fillRect(2, 2, width - 4, height - 4);
        drawFrame(width, height, -1);
        GameCanvas.graphics.translate(-x, -y);
    }
}
