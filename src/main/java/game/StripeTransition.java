/*
 * Covers the screen with black bands that slide in from the right edge, moving left by a quarter
 * of the screen width per update. Odd rows are offset 30 pixels, and the animation stops once the
 * bands are fully past the left edge.
 */
package game;

public final class StripeTransition extends Animator
{
    private int stripeX;

    public final void start()
    {
        running = true;
        stripeX = Display2.width;
    }

    public final void paint()
    {
        int clipX      = Display2.graphics.getClipX();
        int clipY      = Display2.graphics.getClipY();
        int clipWidth  = Display2.graphics.getClipWidth();
        int clipHeight = Display2.graphics.getClipHeight();
        // The clip is widened to the full screen for the bands and restored afterwards.
        Display2.graphics.setClip(0, 0, Display2.width, Display2.height);
        Display2.graphics.setColor(0);
        for(int i = 0; i < (Display2.height / 30) + 1; i++)
        {
            Display2.graphics.fillRect(stripeX + (30 * (i % 2)), i * 30, (Display2.width * 3) / 2, 30);
        }
        Display2.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void update(long elapsed)
    {
        stripeX -= (Display2.width >> 2);
        // The bands are 1.5 screen widths wide, so this is when their right end leaves the screen.
        // At width 240 they move 60 per update from 240 and stop at -360, after ten updates.
        if(stripeX <= -(Display2.width * 3) / 2)
        {
            running = false;
            return;
        }
    }
}
