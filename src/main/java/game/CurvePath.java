package game;

/**
 * Quadratic Bezier curve for farmer animation pathing.
 * pointAt(t) evaluates the curve at parameter t in [0, 40].
 */
public final class CurvePath {

    public int startX;
    public int startY;
    public int ctrlX;
    public int ctrlY;
    public int endX;
    public int endY;

    public CurvePath() {
    }

    public CurvePath(int x0, int y0, int cx, int cy, int x1, int y1) {
        startX = x0;
        startY = y0;
        ctrlX = cx;
        ctrlY = cy;
        endX = x1;
        endY = y1;
    }

    /** Evaluate the quadratic Bezier at t in [0, 40]. Returns {x, y}. */
    final int[] pointAt(int t) {
        int inv = 40 - t;
        int x = (inv * inv * startX + inv * 80 * t * ctrlX / 40 + t * t * endX) / 1600;
        int y = (inv * inv * startY + inv * 80 * t * ctrlY / 40 + t * t * endY) / 1600;
        return new int[] { x, y };
    }
}
