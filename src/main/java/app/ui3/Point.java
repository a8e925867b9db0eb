/*
 * Mutable pair of integer offsets, both zero when built with the no-argument constructor.
 */
package app.ui3;

public final class Point {

    public int offsetX;
    public int offsetY;

    public Point() {
        offsetX = 0;
        offsetY = 0;
    }

    public Point(int x, int y, int z) {
        offsetX = x;
        offsetY = y;
    }
}
