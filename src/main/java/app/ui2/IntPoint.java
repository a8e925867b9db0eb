/*
 * Mutable integer x/y pair; the three-argument constructor does not store its third argument.
 */
package app.ui2;

public final class IntPoint {
    public int x;
    public int y;

    public IntPoint() {
        this.x = 0;
        this.y = 0;
    }

    public IntPoint(final int x, final int y, final int n) {
        this.x = x;
        this.y = y;
    }
}
