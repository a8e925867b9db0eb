/*
 * Plain width and height pair; the empty constructor leaves both zero.
 */
package game;

public final class Size
{
    public int width;
    public int height;

    public Size()
    {
    }

    public Size(int x, int y)
    {
        width = x;
        height = y;
    }
}
