/*
 * Floating reward popup that shows non-zero coin, gem and bonus amounts beside animated icons. It
 * rises 2 px per update and deactivates 3000 ms after it was created. A static spawn counter
 * staggers popups vertically.
 */
package app.ui2;

public final class Delta extends Animator {
    private int y;
    private long coins;
    private long gems;
    private long lastTime;
    private int bonus;
    private int coinIconOffset;
    private int gemIconOffset;
    private int bonusIconOffset;
    private int totalWidth;
    private int frame = 0;
    private long lastFrameTime;
    /**
     * Each new popup increments this before using it, and it goes back to 0 once it passes 4, so
     * offsets cycle through 8, 16, 24, 32 and 40 px.
     */
    private static int spawnIndex;

    static {
        Static.regClass(39);
        cinitclone();
    }

    public Delta(int bonus, long coins, long gems) {
        if (bonus == 0 && coins == 0L && gems == 0L) {
            // An all-zero popup skips setup and keeps lastTime at 0, so its first update sees more
            // than 3000 ms elapsed and deactivates it.
            return;
        }

        ++spawnIndex;
        this.lastTime = System.currentTimeMillis();
        this.bonus = bonus;
        this.coins = coins;
        this.gems = gems;
        // With centerY 160 and spawnIndex 2, y starts at 160 - 16 + 16 = 160.
        this.y = Screen.centerY - 16 + (spawnIndex << 3);
        if (spawnIndex > 4) {
            spawnIndex = 0;
        }

        // Each offset is the width of the prefixed amount, so each icon sits just right of its
        // text.
        this.coinIconOffset = Assets.numberFont.stringWidth(Strings.get(80) + coins);
        this.gemIconOffset = Assets.numberFont.stringWidth(Strings.get(80) + gems);
        this.bonusIconOffset = Assets.numberFont.stringWidth(Strings.get(80) + bonus);
        // The centering width covers the coin text, a 4 px gap and a 14 px icon.
        this.totalWidth = Assets.numberFont.stringWidth(Strings.get(80) + coins) + 4 + 14;
    }

    public final void reset() {
        int startX = Screen.centerX - (this.totalWidth >> 1);
        if (this.coins != 0L) {
            String coinsText = this.coins > 0L ? Strings.get(80) + this.coins : String.valueOf(this.coins);
            Assets.numberFont.drawText(Screen.graphics, coinsText, startX, this.y, 0);
            Screen.graphics.drawImage(Assets.images.coinIcon, startX + this.coinIconOffset, this.y, 0);
        }

        if (this.gems != 0L) {
            String gemsText = this.gems > 0L ? Strings.get(80) + this.gems : String.valueOf(this.gems);
            Assets.numberFont.drawText(Screen.graphics, gemsText, startX, this.y, 0);
            // frame picks a 14 px wide cell of the strip; frame 3 reads from x 42.
            Screen.graphics.drawRegion(Assets.images.gemFrames, 14 * this.frame, 0, 14, 14, 0, startX + this.gemIconOffset, this.y, 0);
        }

        if (this.bonus != 0) {
            Assets.numberFont.drawText(Screen.graphics, Strings.get(80) + this.bonus, startX, this.y + 20, 0);
            Screen.graphics.drawRegion(Assets.images.bonusFrames, 14 * this.frame, 0, 14, 14, 0, startX + this.bonusIconOffset + 4, this.y + 20, 0);
        }
    }

    public final void update(long delta) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastTime > 3000L) {
            this.active = false;
        } else {
            this.y -= 2;
            if (currentTime - this.lastFrameTime > 100L) {
                // Advances at most once per 100 ms, through frames 0 to 4.
                this.frame = (this.frame + 1) % 5;
                this.lastFrameTime = currentTime;
            }
        }
    }

    public static void cinitclone() {
        spawnIndex = 0;
    }

    public static void clears() {
        spawnIndex = 0;
    }
}
