/*
 * Static drawing helpers for the HUD: a unit info line with level, health gauge and timers, plus
 * tooltip, panel and border shapes. drawUnitInfo reads the countdown that startCountdown sets up,
 * stepping the shown time once per call until it reaches the end, then falls back to the target's
 * own remaining time. drawAnimatedIcon keeps its own frame and timestamp. clears resets all this
 * shared state, while cinitclone only stops a running countdown.
 */
package app.ui3;

import javax.microedition.lcdui.Graphics;

public final class HudRenderer {
    private static long startTime;
    private static long endTime;
    private static long step;
    private static boolean countingDown = false;
    private static int frame = 0;
    private static long lastFrameTime = 0;

    public static void drawUnitInfo(HudTarget info, int x, int y, boolean showHealth) {
        boolean isEnemy = info.ownerId != AppConfig.recordConfig.ownerId;
        // rawLevel is shown as hundredths: 1234 gives " : 12.34%", 1205 gives " : 12.05%" through
        // the zero pad, 1200 gives " : 12%", and 0 or less gives nothing.
        int fraction = info.rawLevel % 100;
        String levelStr = info.rawLevel > 0
            ? new StringBuffer().append(" : ").append(String.valueOf(info.rawLevel / 100)).append(fraction > 0 ? new StringBuffer().append(".").append(fraction < 10 ? "0" : "").append(fraction).toString() : "").append("%").toString()
            : "";
        String levelLabel = new StringBuffer().append(" Lv.").append(info.level).append(levelStr).toString();
        // The name is dropped only for the local owner's units on screens 180 px wide or less.
        if (GameCanvas.screenWidth > 180 || isEnemy) {
            levelLabel = new StringBuffer().append(info.name).append(levelLabel).toString();
        }
        Assets.fonts.drawText(GameCanvas.graphics, levelLabel, 3, 1, 0);
        // Enemy units get the label only, with no gauge or timers.
        if (isEnemy) return;

        if (showHealth) {
            drawGauge(3, 17, 70, 6, info.health, info.maxHealth);
        }

        long remaining;
        if (countingDown) {
            // Shows the current animated value, then moves it one step. Once less than a step
            // remains in the travel direction, the animation ends and later calls show
            // info.remainingTime.
            remaining = startTime;
            startTime += step;
            if (step > 0) {
                if (endTime - startTime < step) { endTime = startTime; countingDown = false; }
            } else {
                if (endTime - startTime > step) { endTime = startTime; countingDown = false; }
            }
        } else {
            remaining = info.remainingTime;
        }

        // A negative time hides the readout. The text's left edge is set so it ends 3 px from the
        // right screen edge, and the icon is centered 13 px left of the text's start.
        if (remaining >= 0) {
            String timeStr = MathUtil.formatDotted(remaining);
            int w = Assets.fonts.stringWidth(timeStr);
            GameCanvas.graphics.drawImage(Assets.images.timerIcon,
                GameCanvas.screenWidth - w - 13, 1, 17);
            Assets.fonts.drawString(GameCanvas.graphics, timeStr,
                GameCanvas.screenWidth - w - 3, 1, 0, 20);
        }

        if (info.extraTime >= 0) {
            String timeStr = MathUtil.formatDotted(info.extraTime);
            int w = Assets.fonts.stringWidth(timeStr);
            // animated spinner: one of five 14x14 frames, chosen by the frame counter
            GameCanvas.graphics.drawRegion(Assets.images.spinnerSheet,
                14 * (GameCanvas.frameCounter % 10 >> 1), 0, 14, 14, 0,
                GameCanvas.screenWidth - w - 13, 18, 17);
            Assets.fonts.drawString(GameCanvas.graphics, timeStr,
                GameCanvas.screenWidth - w - 3, 18, 0, 20);
        }
    }

    /**
     * Animates from duration before the recorded time up to that time in about 50 draws: duration
     * 5000 gives step 100, so the shown value climbs by 100 per call.
     */
    public static void startCountdown(long duration) {
        startTime = AppConfig.recordConfig.timeMillis - duration;
        endTime = AppConfig.recordConfig.timeMillis;
        step = duration / 50L;
        countingDown = true;
    }

    public static void drawAnimatedIcon(Graphics gfx, int x, int y, int unused) {
        // two-frame animation, switching every 200 ms
        gfx.drawRegion(Assets.images.animationSheet, frame * 14, 0, 14, 14, 0, x, y, 0);
        long now = System.currentTimeMillis();
        if (now - lastFrameTime > 200L) {
            frame = (frame + 1) % 2;
            lastFrameTime = now;
        }
    }

    public static void drawTooltip(Graphics gfx, int anchorX, int anchorY, int w, int h, int unused) {
        int x = anchorX - (w >> 1);
        // The box is centered on the anchor and ends 10 px above it, leaving room for the pointer.
        // x is only held within 0 to screenWidth-1, without regard to w.
        int y = anchorY - 10 - h;
        if (x < 0) x = 0;
        if (x > GameCanvas.screenWidth - 1) x = GameCanvas.screenWidth - 1;
        if (y < 0) y = 0;

        // Fill tooltip box (white bg)
        gfx.setColor(16777215);
        gfx.fillRect(x, y, w, h);
        // Triangle pointer below the box
        gfx.fillTriangle(anchorX - 4, anchorY - 10, anchorX + 4, anchorY - 10, anchorX, anchorY);
        // Black outline
        gfx.setColor(0);
        gfx.drawRect(x - 1, y - 1, w + 1, h + 1);
        // Triangle outline in black
        gfx.drawLine(anchorX - 4 - 1, anchorY - 10, anchorX, anchorY + 1);
        gfx.drawLine(anchorX + 4 + 1, anchorY - 10, anchorX, anchorY + 1);
        // Triangle top edge stays white
        gfx.setColor(16777215);
        // The outline's bottom edge lies on row anchorY-10, the pointer's top row, so redrawing
        // that span in white joins box and pointer.
        gfx.drawLine(anchorX - 4, anchorY - 10, anchorX + 4, anchorY - 10);
    }

    public static void drawGauge(int x, int y, int w, int h, int value, int max) {
        // The fill scales value to w: value 30 of max 120 with w 70 gives 17 px. A max of 0 throws
        // ArithmeticException.
        int filled = value * w / max;
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.fillRect(x + 1, y + 1, w + 2, h - 1);
        GameCanvas.graphics.setColor(800330);
        GameCanvas.graphics.drawRect(x, y, w + 3, h);
        GameCanvas.graphics.setColor(3398399);
        GameCanvas.graphics.fillRect(x + 2, y + 2, filled, h - 2);
    }

    public static void drawPanel(int x, int y, int w, int h, Graphics gfx) {
        gfx.setColor(16777215);
        // White fill and white inner outline, then the colored outer outline one pixel further
        // out.
        gfx.fillRect(x + 2, y + 2, w - 4, h - 4);
        gfx.setColor(16777215);
        drawBorder(x + 1, y + 1, w - 2, h - 2, gfx);
        gfx.setColor(4857353);
        drawBorder(x, y, w, h, gfx);
    }

    public static void drawFilledBox(int x, int y, int w, int h, Graphics gfx) {
        gfx.fillRect(x + 1, y + 1, w - 2, h - 2);
        drawBorder(x, y, w, h, gfx);
    }

    public static void drawBorder(int x, int y, int w, int h, Graphics gfx) {
        // Draws a one-pixel outline in the caller's current color, with each corner pulled in by
        // one pixel. It works relative to (x, y) through translate, which is undone at the end.
        gfx.translate(x, y);
        gfx.fillRect(1, 1, 1, 1);
        gfx.fillRect(2, 0, w - 4, 1);
        gfx.fillRect(w - 2, 1, 1, 1);
        gfx.fillRect(0, 2, 1, h - 4);
        gfx.fillRect(w - 1, 2, 1, h - 4);
        gfx.fillRect(1, h - 2, 1, 1);
        gfx.fillRect(w - 2, h - 2, 1, 1);
        gfx.fillRect(2, h - 1, w - 4, 1);
        gfx.translate(-x, -y);
    }

    public static void drawTiledBackground(int x, int y, int w, int h, Graphics gfx) {
        GameCanvas.graphics.setColor(14473688);
        drawFilledBox(2, 2, w - 4, h - 4, gfx);
        int tileW = Assets.images.tileImage.getWidth();
        // One extra tile covers the remainder: w 100 with 32 px tiles draws 4 tiles spanning 128
        // px.
        int count = w / tileW + 1;
        for (int i = 0; i < count; i++) {
            GameCanvas.graphics.drawImage(Assets.images.tileImage, tileW * i, 2, 0);
        }
    }

    public static void cinitclone() {
        countingDown = false;
    }

    public static void clears() {
        startTime = 0;
        endTime = 0;
        step = 0;
        countingDown = false;
        frame = 0;
        lastFrameTime = 0;
    }

    static {
        Static.regClass(25);
        cinitclone();
    }
}
