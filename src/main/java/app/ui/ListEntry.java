/*
 * IsoTile subclass that draws its image at its origin with MIDP anchor 33 (HCENTER | BOTTOM), then
 * runs the base drawing in white before undoing the translation.
 */
package app.ui;

public final class ListEntry extends IsoTile {

  public byte type;

  public String str;

  public ListEntry() {
    super((byte)0, 0, 0, 0, 0, 0, 0, null);
  }

  /**
   * Width, height, u and v are ignored; only x and y reach the base constructor.
   */
  public ListEntry(int x, int y, int w, int h, int u, int v) {
    super((byte)0, x, y, 0, 0, 0, 0, null);
  }

  public final void drawImage() {
    Display2.graphics.translate(originX, originY);
    Display2.graphics.drawImage(image, 0, 0, 33);
    Display2.graphics.setColor(0xFFFFFF);
    super.drawImage();
    Display2.graphics.translate(-originX, -originY);
  }
}
