package game;

/**
 * Точка — пара целых координат.
 */
public final class Point {

    public int x;
    public int y;

    // Точка в начале координат.
    public Point() {
        // The fields would already be zero; this only makes the origin explicit.
        y = 0;
        x = 0;
    }

    // Третий аргумент не используется.
    public Point(int x, int y, int extra) {
        this.x = x;
        this.y = y;
    }
}
