/*
 * Mutable pair of int coordinates; the no-argument constructor leaves both at 0.
 */
package app.ui2;

public final class Dimension {
    public int x;
    public int y;

    public Dimension() {
    }

    public Dimension(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
