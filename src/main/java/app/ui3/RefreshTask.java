/*
 * Sweeps black stripes leftwards over the whole screen, widening the clip while painting and
 * restoring it afterwards. restart places them at the right edge, each advance moves them a
 * quarter screen width, and the task deactivates once they have passed.
 */
package app.ui3;

public final class RefreshTask extends Animator {

    // fields
    private int stripeX;

    // methods
    public final void restart() {
        active = true;
        stripeX = GameCanvas.width;
    }
    
    public final void paintStripes() {

        int clipX =      GameCanvas.graphics.getClipX();
        int clipY =      GameCanvas.graphics.getClipY();
        int clipWidth =  GameCanvas.graphics.getClipWidth();
        int clipHeight = GameCanvas.graphics.getClipHeight();
                
        GameCanvas.graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        GameCanvas.graphics.setColor(0);
        
        int stripeHeight = 30;
        
        // Rows of 30-pixel bands, each 1.5 screens wide; odd rows start 30 pixels further right
        // for a staggered edge.
        for (int i = 0; i < GameCanvas.height / stripeHeight + 1; i++) {
            GameCanvas.graphics.fillRect(stripeX + stripeHeight * (i % 2), stripeHeight * i, GameCanvas.width * 3 / 2, stripeHeight);
        }
                
        GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public final void advance(long dt) {
        stripeX -= GameCanvas.width >> 2;
        // On a 240-wide screen the step is 60 and the sweep ends at -360, ten calls after restart.
        if (stripeX <= -(GameCanvas.width * 3 / 2)) active = false;
    }

    // constructor
    public RefreshTask() {}

}
