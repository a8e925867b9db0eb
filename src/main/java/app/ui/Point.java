/*
 * A mutable integer x,y pair whose no-argument constructor starts at the origin.
 */
package app.ui;

public final class Point {

    public Point() {
        this.x = 0;
        this.y = 0;
    }

    public Point(int x, int y, int extra) {
        this.x = x;
        this.y = y;
    }

    public int x;
    public int y;
}
