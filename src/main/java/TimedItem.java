/*
 * Holds the timing state of one item: its type, start time, stored progress and total duration.
 * update turns elapsed wall time into a level from 0 to 5 and the time left to the next level.
 * updateImage picks the image from type and level. A type of 0 or less means update does nothing.
 */
import javax.microedition.lcdui.Image;

public final class TimedItem {

    public int type;
    public int slot;
    public byte level;
    public byte flags;
    public byte count;
    public byte mode;
    public long startedAt;
    public long endedAt;
    public long seed;
    public byte group;
    public byte extra;
    public byte flag;
    public byte stage;
    public byte lives;
    public int progress;
    public int total;
    public byte bonus;
    public int speed;
    private int remaining;
    public byte percent;
    public Image image;
    public int secondsPassed;
    public int score;

    public final void update() {
        if (this.type <= 0) {
            return;
        }
        // level thresholds divide total time into 5 transitions
        int lvlThresh = this.total / 5;
        // Elapsed time is the stored progress plus whole seconds since startedAt.
        this.secondsPassed = (int) ((System.currentTimeMillis() - this.startedAt) / 1000L);
        int elapsedSeconds = this.progress + this.secondsPassed;
        if (this.total > 0) {
            // level = elapsed*5/total, clamped to 0..5, e.g. total 600 and elapsed 250 gives
            // 1250/600 = 2; when total is 0 or less, level is left unchanged.
            this.level = (byte) (elapsedSeconds * 5 / this.total);
            if (this.level < 0) {
                this.level = 0;
            } else if (this.level > 5) {
                this.level = 5;
            }
        }
        // At or past total, the remaining time and both split parts are zeroed.
        if (elapsedSeconds >= this.total) {
            this.remaining = 0;
            this.bonus = 0;
            this.extra = 0;
            return;
        }
        // time remaining until next level boundary
        this.remaining = (this.level + 1) * lvlThresh - elapsedSeconds;
        byte[] parts = TimeFormat.split(this.remaining);
        this.bonus = parts[0];
        this.extra = parts[1];
        // Uses only the stored progress, not elapsed time, e.g. progress 150 of 600 gives 25.
        this.percent = (byte) (this.progress * 100 / this.total);
    }

    public final void updateImage() {
        // Type 0 clears the image and a negative type uses the header image. Levels outside 0..5
        // leave the image unchanged.
        if (this.type == 0) {
            this.image = null;
            return;
        }
        if (this.type < 0) {
            this.image = FarmScreen.getInstance().headerImage;
            return;
        }
        switch (this.level) {
            case 0:
                this.image = FarmScreen.getInstance().emptyPlotImage;
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                Image img;
                // An image 1 px wide or narrower is treated as missing.
                if ((img = ImageLoader.getPlantImage(this.type, this.level)) != null
                        && img.getWidth() <= 1) {
                    img = null;
                }
                this.image = img;
                break;
            default:
                break;
        }
    }

    /**
     * speed returns to 60, not 0; startedAt, endedAt, seed, image, percent and the time fields are
     * not cleared.
     */
    public final void reset() {
        this.type = 0;
        this.flags = 0;
        this.count = 0;
        this.stage = 0;
        this.slot = 0;
        this.level = 0;
        this.score = 0;
        this.mode = 0;
        this.progress = 0;
        this.total = 0;
        this.group = 0;
        this.lives = 0;
        this.flag = 0;
        this.speed = 60;
    }
};
