/*
 * Draws its image anchored at the bottom center of its own x and y, sets the color to white, then
 * runs the MapCell drawing, all inside a translation that is undone afterwards.
 */
package app.ui2;

public final class Buddy extends MapCell {
    public String title;
    public byte kind;

    public Buddy() {
        super((byte) 0, 0, 0, 0, 0, 0, 0, null);
    }

    public Buddy(int x, int y, int width, int height, int offsetX, int offsetY) {
        super((byte) 0, x, y, 0, 0, 0, 0, null);
    }

    public final void drawImage() {
        Screen.graphics.translate(x, y);
        Screen.graphics.drawImage(image, 0, 0, 33);
        Screen.graphics.setColor(16777215);
        super.drawImage();
        Screen.graphics.translate(-x, -y);
    }
}
