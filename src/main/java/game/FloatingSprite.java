package game;

import javax.microedition.lcdui.Graphics;

/**
 * A butterfly that flutters over the farm (Static slot 44; Static once called it FarmBase).
 * FarmScreen places a few of them at random points of its 320x320 area: each one flies
 * from point to point around its home (startX, startY), never leaving the area, and flaps
 * its wings while it flies.
 */
public final class FloatingSprite {
    public int x;
    public int y;
    public int startX;
    public int startY;
    public int areaWidth;
    public int areaHeight;

    private int targetX;
    private int targetY;
    private int wingFrame;
    private int color;
    private long lastMove;

    /** Wing colours the butterflies are drawn in. */
    private static int[] colors;
    /** Half the wing span for each wing frame: open, half, closed, half. */
    private static int[] wingSpans;

    static {
        Static.regClass(44);
        cinitclone();
    }

    public FloatingSprite() {
        color = colors[MathUtil.random(colors.length)];
        wingFrame = MathUtil.random(wingSpans.length);
        // -1 means no target yet, so the first update picks one.
        targetX = -1;
    }

    /** Picks the next point to fly to: within a quarter of the area around home, inside the area. */
    private void chooseTarget() {
        // random(n) serves as 0..n-1, as in the constructor. For a width of 320, random(161) - 80
        // puts the target within 80 px of home, then it is clamped to 0..319.
        targetX = startX + MathUtil.random((areaWidth >> 1) + 1) - (areaWidth >> 2);
        targetY = startY + MathUtil.random((areaHeight >> 1) + 1) - (areaHeight >> 2);
        if (targetX < 0) {
            targetX = 0;
        } else if (targetX >= areaWidth) {
            targetX = areaWidth - 1;
        }
        if (targetY < 0) {
            targetY = 0;
        } else if (targetY >= areaHeight) {
            targetY = areaHeight - 1;
        }
    }

    public final void update(long now) {
        // Moves at most once every 80 ms, whatever the frame rate.
        if (now - lastMove < 80L) {
            return;
        }
        lastMove = now;
        wingFrame = (wingFrame + 1) % wingSpans.length;
        // A new target is picked once the butterfly is within 2 px of the old one on both axes.
        if (targetX < 0 || (Math.abs(targetX - x) <= 2 && Math.abs(targetY - y) <= 2)) {
            chooseTarget();
        }
        int dx = targetX - x;
        int dy = targetY - y;
        // At most 3 px across and 2 px up or down per move, and never past the target.
        x += dx > 0 ? Math.min(dx, 3) : Math.max(dx, -3);
        y += dy > 0 ? Math.min(dy, 2) : Math.max(dy, -2);
        // a butterfly never flies straight: it bobs up and down with its wing beat
        y += wingFrame == 0 ? -1 : (wingFrame == 2 ? 1 : 0);
    }

    public final void paint(int offsetX, int offsetY) {
        Graphics g = Display2.graphics;
        int px = x + offsetX;
        int py = y + offsetY;
        int span = wingSpans[wingFrame];
        g.setColor(color);
        // One wing each side of the body at (px, py), each 6 px tall (py - 4 to py + 2) and span
        // px wide.
        g.fillTriangle(px, py, px - span, py - 4, px - span, py + 2);
        g.fillTriangle(px, py, px + span, py - 4, px + span, py + 2);
        g.setColor(0x303030);
        g.drawLine(px, py - 2, px, py + 2);
    }

    public static void cinitclone() {
        colors = new int[] { 0xffe14d, 0xffffff, 0xff9acd, 0x9ad0ff };
        wingSpans = new int[] { 5, 3, 1, 3 };
    }

    public static void clears() {
        colors = null;
        wingSpans = null;
    }
}
