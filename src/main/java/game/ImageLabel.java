/*
 * Sprite variant that draws its image in its own coordinate space: it translates the shared
 * graphics to its position, draws in white through the parent, then translates back.
 */
package game;

public final class ImageLabel extends Sprite {
    public byte kind;
    public String label;

    public ImageLabel() {
        super((byte) 0, 0, 0, 0, 0, 0, 0, null);
    }

    public ImageLabel(int x, int y, int width, int height, int spriteX, int spriteY) {
        super((byte) 0, x, y, 0, 0, 0, 0, null);
    }

    public final void drawImage() {
        Display2.graphics.translate(this.x, this.y);
        // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the image is centered on x and ends
        // at y.
        Display2.graphics.drawImage(image, 0, 0, 33);
        Display2.graphics.setColor(16777215);
        super.drawImage();
        Display2.graphics.translate(-this.x, -this.y);
    }
}
