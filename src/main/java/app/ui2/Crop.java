/*
 * Holds the state of one planted plot (type, prices, timing and flags) and derives a growth stage,
 * a countdown and an icon from it. updateGrowth should run before updateIcon, because the icon is
 * chosen from the stage that updateGrowth sets. reset empties the plot, and cropType 0 then makes
 * updateGrowth return early and updateIcon clear the icon.
 */
package app.ui2;

import javax.microedition.lcdui.Image;

public final class Crop {
    public int cropType;
    public int cost;
    public int sellPrice;
    public int elapsed; // time passed
    public int growTime; // grow duration
    public Image icon;
    public byte flags;
    public byte quality;
    public byte variant;
    public byte tier;
    public byte stage;   // growth stage (0-5)
    public byte phase;
    public int level;
    public byte fertilized;
    public byte marked;
    public long plantTime;
    private int remaining;
    public byte displayMinutes;
    public byte displaySeconds;
    public byte percent;
    public int secondsPassed;
    public long startedAt;
    public long endedAt;

    public final void updateGrowth() {
        if (cropType <= 0) {
            return;
        }

        // Each of the five stages lasts a fifth of growTime, using integer division: growTime 100
        // gives 20 seconds per stage.
        int stageDuration = growTime / 5;
        // Whole seconds since startedAt are added to elapsed, the time already accumulated before
        // that start.
        secondsPassed = (int)((System.currentTimeMillis() - startedAt) / 1000L);
        int total = elapsed + secondsPassed;

        if (growTime > 0) {
            // Example: total 45 and growTime 100 give 225 / 100 = stage 2; the result is clamped
            // to 0..5.
            stage = (byte)((total * 5) / growTime);
            if (stage < 0) {
                stage = 0;
            } else if (stage > 5) {
                stage = 5;
            }
        }

        if (total >= growTime) {
            remaining = 0;
            displayMinutes = 0;
            displaySeconds = 0;
        } else {
            // The countdown runs to the end of the current stage, not the whole crop: stage 2,
            // stageDuration 20, total 45 gives 3 * 20 - 45 = 15 seconds.
            remaining = (stage + 1) * stageDuration - total;
            byte[] timeBytes = MoneyFormat.splitTime(remaining);
            displayMinutes = timeBytes[0];
            displaySeconds = timeBytes[1];
            // percent is computed from elapsed alone, without secondsPassed.
            percent = (byte)((elapsed * 100) / growTime);
        }
    }

    public final void updateIcon() {
        // Icon choice: cropType 0 means no icon, a negative type uses the background image, and a
        // positive type picks an image by stage.
        if (cropType == 0) {
            icon = null;
            return;
        }

        if (cropType < 0) {
            icon = FarmScreen.getInstance().backgroundImage;
            return;
        }

        switch (stage) {
            case 0:
                icon = FarmScreen.getInstance().highlightImage;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                Image stageImage = Assets.getStageImage(cropType, stage);
                // A stage image 1 px wide or narrower is treated as absent and leaves the icon
                // null.
                icon = stageImage != null && stageImage.getWidth() <= 1 ? null : stageImage;
                break;
        }
    }

    public final void reset() {
        cropType = 0;
        flags = 0;
        phase = 0;
        tier = 0;
        cost = 0;
        stage = 0;
        sellPrice = 0;
        quality = 0;
        elapsed = 0;
        growTime = 0;
        variant = 0;
        fertilized = 0;
        marked = 0;
        // level resets to 60, not 0; timing fields such as startedAt and plantTime are left as
        // they were.
        level = 60;
    }
}
