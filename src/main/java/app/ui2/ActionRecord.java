/*
 * Animates ten spinners that spread out from a random center toward random points over ten steps,
 * then starts again with new positions. After the sixth completed spread it deactivates itself and
 * shows a prompt with the scene string. update advances the step, and reset draws the current
 * frame.
 */
package app.ui2;

import java.util.Random;

public final class ActionRecord extends Animator {
    private int[] xs;
    private int[] ys;
    private int step;
    private int centerX;
    private int centerY;
    private int cycles;
    private long lastTick;
    private String nextScene;

    public ActionRecord(String nextScene) {
        randomize();
        this.nextScene = nextScene;
    }

    private void randomize() {
        this.step = 0;
        this.xs = new int[10];
        this.ys = new int[10];
        Random random = new Random();
        // nextInt() % m can be negative, so the center lands within m-1 of the screen center on
        // either side; with Screen.centerX 120, m is 100 and centerX falls in 21..219.
        centerX = random.nextInt() % (Screen.centerX - 20) + Screen.centerX;
        centerY = random.nextInt() % (Screen.centerY - 20) + Screen.centerY;
        for (int i = 0; i < 10; ++i) {
            this.xs[i] = random.nextInt() % 50 + centerX;
            this.ys[i] = random.nextInt() % 50 + centerY;
        }
    }

    public final void reset() {
        for (int i = 0; i < 10; ++i) {
            // Each spinner moves linearly from the center toward its point; with step 5, centerX
            // 120 and xs 170 it is drawn at x 145.
            int x = centerX + (this.xs[i] - centerX) * this.step / 10;
            int y = centerY + (this.ys[i] - centerY) * this.step / 10;
            Hud.drawSpinner(Screen.graphics, x, y, 0);
        }
    }

    public final void update(long delta) {
        if (delta - this.lastTick >= 0L) {
            this.lastTick = delta;
            ++this.step;
            if (this.step > 10) {
                this.randomize();
                ++this.cycles;
                if (this.cycles > 5) {
                    this.active = false;
                    String scene = this.nextScene;
                    Dialog.showPrompt(scene, false);
                }
            }
        }
    }
}
