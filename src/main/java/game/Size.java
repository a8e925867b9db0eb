package game;

public final class Size
{
    public int posX;
    public int posY;

    public Size()
    {
    }

    public Size(int x, int y)
    {
        posX = x;
        posY = y;
    }
}
