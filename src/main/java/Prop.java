/**
 * Tile that draws its image anchored at its origin and sets the colour to white before the IsoTile
 * drawing. The six-int constructor passes only i and j on to IsoTile.
 */
public final class Prop extends IsoTile
{

    public String label;

    public byte kind;

    public Prop()
    {
        super((byte)0, 0, 0, 0, 0, 0, 0, null);
    }

    public Prop(int i, int j, int k, int l, int i1, int j1)
    {
        super((byte)0, i, j, 0, 0, 0, 0, null);
    }

    public final void drawImage()
    {
        // The translation makes all drawing relative to the origin and is undone afterwards.
        Display2.graphics.translate(originX, originY);
        Display2.graphics.drawImage(image, 0, 0, 33);
        Display2.graphics.setColor(0xffffff);
        super.drawImage();
        Display2.graphics.translate(-originX, -originY);
    }
}
