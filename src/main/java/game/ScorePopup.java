package game;

/**
 * Floating popup for up to three gains, each drawn as a prefixed number with an icon, drifting
 * upward for three seconds. A shared counter staggers the start height of popups created close
 * together. The constructor measures the text once; update() moves the popup up 2 px per call and
 * advances a five-frame strip animation every 100 ms.
 */
public final class ScorePopup extends Animator {
    private long spawnTime;
    private int frame;
    private long lastFrameTime;

    private int lives;
    private long valueA;
    private long valueB;

    private int widthA;
    private int widthC;
    private int totalWidth;
    private int offsetB;
    private int y;

    private static int counter;

    static {
        Static.regClass(39);
        cinitclone();
    }

    public ScorePopup(int lives, long valueA, long valueB) {
        frame = 0;
        // An all-zero popup keeps spawnTime 0. paint draws nothing for it, and the first update
        // sees more than 3000 ms elapsed and stops it.
        if (lives == 0 && valueA == 0 && valueB == 0) {
            return;
        }
        counter++;
        spawnTime = System.currentTimeMillis();
        this.lives = lives;
        this.valueA = valueA;
        this.valueB = valueB;
        // stack concurrent popups a few pixels apart
        y = (Display2.centerY - 16) + (counter * 8);
        // counter runs from 1 to 5 and then resets to 0, so start offsets cycle through 8, 16, 24,
        // 32 and 40 px below centerY - 16.
        if (counter > 4) {
            counter = 0;
        }
        // widthA and offsetB place the coin and gem icons right after their numbers. totalWidth
        // adds 4 px and the 14 px icon to valueA's width so the block can be centered.
        widthA = Fonts.numberFont.stringWidth("" + Strings.get(80) + valueA);
        offsetB = Fonts.numberFont.stringWidth("" + Strings.get(80) + valueB);
        widthC = Fonts.numberFont.stringWidth("" + Strings.get(80) + lives);
        totalWidth = Fonts.numberFont.stringWidth("" + Strings.get(80) + valueA) + 4 + 14;
    }

    public final void paint() {
        int x = Display2.centerX - (totalWidth >> 1);
        if (valueA != 0) {
            String amountA;
            if (valueA > 0) {
                amountA = valueA > 0 ? "" + Strings.get(80) + valueA : Long.toString(valueA);
            } else {
                amountA = Long.toString(valueA);
            }
            Fonts.numberFont.drawString(Display2.graphics, amountA, x, y, 0);
            Display2.graphics.drawImage(Fonts.icons.coinImage, x + widthA, y, 0);
        }
        if (valueB != 0) {
            String amountB = valueB > 0 ? "" + Strings.get(80) + valueB : Long.toString(valueB);
            Fonts.numberFont.drawString(Display2.graphics, amountB, x, y, 0);
            // Picks the 14x14 cell at frame * 14, so frames 0 to 4 cover x 0 to 56 of the strip.
            Display2.graphics.drawRegion(Fonts.icons.gemStrip, frame * 14, 0, 14, 14, 0, x + offsetB, y, 0);
        }

        if (lives != 0) {
            // Lives are drawn one 20 px row lower, with the icon 4 px after the number.
            Fonts.numberFont.drawString(Display2.graphics, "" + Strings.get(80) + lives, x, y + 20, 0);
            Display2.graphics.drawRegion(Fonts.icons.bonusStrip, frame * 14, 0, 14, 14, 0, x + widthC + 4, y + 20, 0);
        }
    }

    /**
     * Ignores its argument and measures age and frame timing with the wall clock.
     */
    public final void update(long delta) {
        long now = System.currentTimeMillis();
        if (now - spawnTime > 3000) {
            running = false;
        } else {
            y -= 2;
            if (now - lastFrameTime > 100) {
                frame = (frame + 1) % 5;
                lastFrameTime = now;
            }
        }
    }

    /**
     * Runs from the static initializer after class id 39 is registered, and resets the shared
     * counter, as clears() does.
     */
    public static void cinitclone() {
        counter = 0;
    }

    public static void clears() {
        counter = 0;
    }
}
