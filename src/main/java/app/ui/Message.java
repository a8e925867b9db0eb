/*
 * Animator that draws ten spinners and moves them out from a random center to random nearby points
 * over ten ticks, then picks new points and starts another round. When the sixth round ends, it
 * deactivates and shows the dialog for nextScreen.
 */
package app.ui;

import java.util.Random;

public final class Message extends Animator {

    private int tick;

    private int[] xs;
    private int[] ys;

    private int centerX;

    private int centerY;

    private long lastTime;

    private int steps;

    private String nextScreen;

    public Message(String nextScreen) {
        randomize();
        this.nextScreen = nextScreen;
    }

    private void randomize() {
        tick = 0;
        xs = new int[10];
        ys = new int[10];
        Random r = new Random();
        // nextInt() % n can be negative, so the center lands within centerX - 21 pixels either
        // side of the screen center, and each spinner lands within 49 pixels of it.
        centerX = (r.nextInt() % (Display2.centerX - 20)) + Display2.centerX;
        centerY = (r.nextInt() % (Display2.centerY - 20)) + Display2.centerY;
        for (int i = 0; i < 10; i++) {
            xs[i] = (r.nextInt() % 50) + centerX;
            ys[i] = (r.nextInt() % 50) + centerY;
        }
    }

    public final void paint() {
        for (int i = 0; i < 10; i++) {
            int x = centerX + ((xs[i] - centerX) * tick / 10);
            int y = centerY + ((ys[i] - centerY) * tick / 10);
            HudRenderer.drawSpinner(Display2.graphics, x, y, 0);
        }
    }

    public final void update(long time) {
        long currentTime = time;
        // The difference is never negative while time does not decrease, so each such update
        // advances a tick; reaching tick 11 starts a new round.
        if (currentTime - lastTime >= 0) {
            lastTime = currentTime;
            tick++;
            if (tick > 10) {
                randomize();
                steps++;
                if (steps > 5) {
                    active = false;
                    Dialog.show(nextScreen, false);
                }
            }
        }
    }
}
