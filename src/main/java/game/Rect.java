package game;

/**
 * Bounds of a component to be built: position and size
 * (the bounds part of the default copy's PacketSender).
 */
public final class Rect {
    public int x;
    public int y;
    public Size size;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        size = new Size(width, height);
    }
}
