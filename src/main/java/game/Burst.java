/*
 * Animation of ten icons that spread out from a random center in ten steps and then restart at a
 * new random spot. After six rounds it stops and shows an alert whose text was given at
 * construction.
 */
package game;

import java.util.Random;

public final class Burst extends Animator {
    private int burstStep;
    private int cycles;

    private int centerX;
    private int centerY;
    private int[] xs;
    private int[] ys;

    private long lastTime;

    private String nextScreen;

    public Burst(String nextScreen) {
        reset();
        this.nextScreen = nextScreen;
    }

    private void reset() {
        burstStep = 0;
        xs = new int[10];
        ys = new int[10];
        Random random = new Random();
        // nextInt() may be negative, so the remainder lies strictly between -(Display2.centerX -
        // 20) and Display2.centerX - 20. The center therefore stays more than 20 px inside
        // 0..2*centerX.
        centerX = (random.nextInt() % (Display2.centerX - 20)) + Display2.centerX;
        centerY = (random.nextInt() % (Display2.centerY - 20)) + Display2.centerY;
        for (int i = 0; i < 10; i++) {
            xs[i] = (random.nextInt() % 50) + centerX;
            ys[i] = (random.nextInt() % 50) + centerY;
        }
    }

    public final void paint() {
        for (int i = 0; i < 10; i++) {
            // Linear interpolation from the center to each target. At burstStep 5, a target 40 px
            // right of center is drawn 20 px right of it.
            int fx = centerX + (((xs[i] - centerX) * burstStep) / 10);
            int fy = centerY + (((ys[i] - centerY) * burstStep) / 10);
            UiPainter.drawAnimatedIcon(Display2.graphics, fx, fy, 0);
        }
    }

    public final void update(long timestamp) {
        // Only a timestamp earlier than the last one is skipped; every other call advances one
        // step.
        if (timestamp - this.lastTime < 0) {
            return;
        }
        this.lastTime = timestamp;
        this.burstStep++;
        // Step 11 starts a fresh burst at step 0. The sixth reset makes cycles 6, which ends the
        // animation.
        if (this.burstStep > 10) {
            reset();
            this.cycles++;
            if (this.cycles > 5) {
                this.running = false;
                String message = this.nextScreen;

                BaseScreen.showAlert(message, false);
            }
        }
    }
}
