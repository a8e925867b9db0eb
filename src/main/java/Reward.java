/*
 * Animator that spreads ten spinners from a random centre toward ten random points over ten
 * frames, then picks new points. After the sixth burst it deactivates and shows the stored
 * message. update advances the frame and reset draws the current positions.
 */
import java.util.Random;

public final class Reward extends Animator
{

    private int frame;

    private int centerX;

    private int centerY;

    private int targetX[];

    private int targetY[];

    private long lastTime;

    private int cycles;

    private String nextScreen;

    public Reward(String s)
    {
        randomizePoints();
        nextScreen = s;
    }

    private void randomizePoints()
    {
        frame = 0;
        targetX = new int[10];
        targetY = new int[10];
        Random random = new Random();
        // nextInt can be negative and % keeps its sign, so the centre lands within centerX minus
        // 20 either side of the screen centre; with centerX 64 that is 20 to 108.
        centerX = random.nextInt() % (Display2.centerX - 20) + Display2.centerX;
        centerY = random.nextInt() % (Display2.centerY - 20) + Display2.centerY;
        for(int i = 0; i < 10; i++)
        {
            // Each target lies within 49 pixels of the centre on each axis.
            targetX[i] = random.nextInt() % 50 + centerX;
            targetY[i] = random.nextInt() % 50 + centerY;
        }

    }

    @Override
    public final void reset()
    {
        for(int i = 0; i < 10; i++)
        {
            // Linear interpolation: at frame 5 a spinner is halfway to its target, and at frame 10
            // it reaches the target.
            int j = centerX + (targetX[i] - centerX) * frame / 10;
            int k = centerY + (targetY[i] - centerY) * frame / 10;
            HudRenderer.drawSpinner(Display2.graphics, j, k, 0);
        }

    }

    @Override
    public final void update(long l)
    {
        // lastTime only rejects time going backwards, so every update with a non-decreasing time
        // advances one frame.
        if(l - lastTime < 0L)
        {
            return;
        } else
        {
            lastTime = l;
            frame++;
            if(frame > 10)
            {
                randomizePoints();
                cycles++;
                // frame 11 ends a burst, and cycles reaches 6 at the sixth burst.
                if(cycles > 5)
                {
                    active = false;
                    Dialog2.showMessage(nextScreen, false);
                }
            }
            return;
        }
    }
}
