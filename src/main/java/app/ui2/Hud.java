/*
 * Static HUD painting helpers: the player info line with coin and bonus counters, progress bars,
 * bordered panels, tooltips, a tiled strip and a two-frame spinner. startRoll arms the shared roll
 * fields, and each later drawPlayerInfo call steps through them in place of the coin count. The
 * static block registers the class and clears the roll flag; clearStatics zeroes all shared state.
 */
package app.ui2;

import javax.microedition.lcdui.Graphics;

public final class Hud {
    private static long rollValue;
    private static long rollTarget;
    private static long rollStep;
    private static boolean rolling;
    private static int iconFrame;
    private static long lastFrameTime;

    static {
        Static.regClass(25);
        initStatics();
    }

    public static void drawPlayerInfo(Player2 player, int x, int y, boolean showBar) {
        // A player whose ownerId differs from the current server's id gets the text line only; the
        // method returns before the bar and counters.
        int notMine = player.ownerId != AppConfig.currentServer.id ? 1 : 0;
        // rawScore is shown in hundredths of a percent: 1234 gives " : 12.34%", 1200 gives " :
        // 12%", and zero or below gives no suffix.
        int fraction = player.rawScore % 100;
        String suffix = player.rawScore > 0
            ? new StringBuffer().append(" : ").append(String.valueOf(player.rawScore / 100))
                .append(fraction > 0 ? new StringBuffer().append(".").append(fraction).toString() : "")
                .append("%").toString()
            : "";
        String text = new StringBuffer().append(" Lv.").append(player.level).append(suffix).toString();
        // The name is prefixed only on screens wider than 180 pixels or for another owner's
        // player.
        if (Screen.width > 180 || notMine != 0) {
            text = new StringBuffer().append(player.name).append(text).toString();
        }
        Assets.fonts.drawString(Screen.graphics, text, 3, 1, 0);
        if (notMine != 0) {
            return;
        }
        if (showBar) {
            drawProgressBar(3, 17, 70, 6, player.hp, player.maxHp);
        }
        long amount;
        // Shows the pre-step value. startRoll(500) gives step 10: the display starts 500 below the
        // target and stops after 50 calls, once the gap falls below one step; negative steps use
        // the mirrored test.
        if (rolling) {
            amount = rollValue;
            rollValue += rollStep;
            if (rollStep > 0L) {
                if (rollTarget - rollValue < rollStep) {
                    rollTarget = rollValue;
                    rolling = false;
                }
            } else if (rollTarget - rollValue > rollStep) {
                rollTarget = rollValue;
                rolling = false;
            }
        } else {
            amount = player.coins;
        }
        // Negative amounts are not drawn. The text ends 3 px from the right edge, with the coin
        // centred 10 px left of where the text starts.
        if (amount >= 0L) {
            String moneyText = MoneyFormat.format(amount);
            int textW = Assets.fonts.stringWidth(moneyText);
            Screen.graphics.drawImage(Assets.images.coinImage, Screen.width - textW - 13, 1, 17);
            Assets.fonts.drawString(Screen.graphics, moneyText, Screen.width - textW - 3, 1, 0, 20);
        }
        if (player.bonus >= 0L) {
            String bonusText = MoneyFormat.format(player.bonus);
            int bonusW = Assets.fonts.stringWidth(bonusText);
            Graphics g = Screen.graphics;
            int iconX = Screen.width - bonusW - 13;
            int iconAnchor = 17;
            int iconY = 18;
            int iconX2 = iconX;
            Graphics graphicsAlias = g;
            // frameCounter % 10 >> 1 picks one of five 14-px gauge frames, each held for two
            // frames.
            graphicsAlias.drawRegion(Assets.images.gaugeImage, 14 * (Screen.frameCounter % 10 >> 1), 0, 14, 14, 0, iconX2, iconY, 17);
            Assets.fonts.drawString(Screen.graphics, bonusText, Screen.width - bonusW - 3, 18, 0, 20);
        }
    }

    public static void drawProgressBar(int x, int y, int w, int h, int value, int max) {
        // max must be non-zero. Fill width scales value to w: value 30 of 60 on a 70-px bar fills
        // 35 px.
        int filled = value * w / max;
        Screen.graphics.setColor(16777215);
        Screen.graphics.fillRect(x + 1, y + 1, w + 2, h - 1);
        Screen.graphics.setColor(800330);
        Screen.graphics.drawRect(x, y, w + 3, h);
        Screen.graphics.setColor(3398399);
        Screen.graphics.fillRect(x + 2, y + 2, filled, h - 2);
    }

    public static void drawRaisedPanel(int x, int y, int w, int h, Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(16777215);
        drawBorder(x + 1, y + 1, w - 2, h - 2, graphics);
        graphics.setColor(4857353);
        drawBorder(x, y, w, h, graphics);
    }

    public static void drawSunkenPanel(int x, int y, int w, int h, Graphics graphics) {
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        drawBorder(x, y, w, h, graphics);
    }

    /**
     * Outline in the current colour with each corner cut by a single inset pixel; the origin is
     * translated to (x, y) and restored afterwards.
     */
    public static void drawBorder(int x, int y, int w, int h, Graphics graphics) {
        graphics.translate(x, y);
        graphics.fillRect(1, 1, 1, 1);
        graphics.fillRect(2, 0, w - 4, 1);
        graphics.fillRect(w - 2, 1, 1, 1);
        graphics.fillRect(0, 2, 1, h - 4);
        graphics.fillRect(w - 1, 2, 1, h - 4);
        graphics.fillRect(1, h - 2, 1, 1);
        graphics.fillRect(w - 2, h - 2, 1, 1);
        graphics.fillRect(2, h - 1, w - 4, 1);
        graphics.translate(-x, -y);
    }

    /**
     * The box sits centred above the point with a 10-px triangular tail down to it; left is kept
     * within 0..Screen.width - 1 and top at 0 or more. The final white line erases the outline
     * segment where box and tail meet.
     */
    public static void drawTooltip(Graphics graphics, int x, int y, int w, int h, int extra) {
        int left = x - (w >> 1);
        int top = y - 10 - h;
        if (left < 0) {
            left = 0;
        }
        if (left > Screen.width - 1) {
            left = Screen.width - 1;
        }
        if (top < 0) {
            top = 0;
        }
        graphics.setColor(16777215);
        graphics.fillRect(left, top, w, h);
        int tipL = x - 4;
        int tipR = x + 4;
        int tipY = y - 10;
        graphics.fillTriangle(tipL, tipY, tipR, tipY, x, y);
        graphics.setColor(0);
        graphics.drawRect(left - 1, top - 1, w + 1, h + 1);
        graphics.drawLine(tipL - 1, tipY, x, y + 1);
        graphics.drawLine(tipR + 1, tipY, x, y + 1);
        graphics.setColor(16777215);
        graphics.drawLine(tipL, tipY, tipR, tipY);
    }

    public static void startRoll(long duration) {
        rollValue = AppConfig.currentServer.currentTime - duration;
        rollTarget = AppConfig.currentServer.currentTime;
        rollStep = duration / 50L;
        rolling = true;
    }

    public static void drawTiledBackground(int x, int y, int w, int h, Graphics graphics) {
        Screen.graphics.setColor(14473688);
        drawSunkenPanel(2, 2, w - 4, h - 4, graphics);
        // Tiles run along y = 2 from x = 0; w / tileW + 1 tiles cover at least w, so w 100 with
        // 32-px tiles draws 4.
        int tileW = Assets.images.tileImage.getWidth();
        int count = w / tileW + 1;
        for (int i = 0; i < count; i++) {
            Screen.graphics.drawImage(Assets.images.tileImage, tileW * i, 2, 0);
        }
    }

    public static void drawSpinner(Graphics graphics, int x, int y, int unused) {
        // Advances only when over 200 ms have passed, so frames alternate by wall-clock time.
        graphics.drawRegion(Assets.images.rollImage, iconFrame * 14, 0, 14, 14, 0, x, y, 0);
        long now;
        if ((now = System.currentTimeMillis()) - lastFrameTime > 200L) {
            iconFrame = (iconFrame + 1) % 2;
            lastFrameTime = now;
        }
    }

    public static void initStatics() {
        rolling = false;
    }

    public static void clearStatics() {
        rollValue = 0L;
        rollTarget = 0L;
        rollStep = 0L;
        rolling = false;
        iconFrame = 0;
        lastFrameTime = 0L;
    }
}
