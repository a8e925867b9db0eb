/*
 * Plays a wipe of staggered black bars that slide from the right edge leftwards, a quarter of the
 * screen width per update. paint draws across the whole screen and then puts back the caller's
 * clip. The animation deactivates once the bars, 1.5 screen widths long, have passed the left
 * edge; at width 240 they move 60 per tick from 240 down to -360.
 */
package app.ui2;

public final class Refresh extends Animator {
    private int offset;

    public final void activate() {
        active = true;
        offset = Screen.width;
    }

    public final void paint() {
        int clipX = Screen.graphics.getClipX();
        int clipY = Screen.graphics.getClipY();
        int clipWidth = Screen.graphics.getClipWidth();
        int clipHeight = Screen.graphics.getClipHeight();
        Screen.graphics.setClip(0, 0, Screen.width, Screen.height);

        // staggered black bars sliding off to the left
        Screen.graphics.setColor(0);
        for (int row = 0; row < (Screen.height / 30) + 1; row++) {
            Screen.graphics.fillRect(offset + ((row % 2) * 30), row * 30, (Screen.width * 3) / 2, 30);
        }
        Screen.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void update(long tick) {
        offset -= Screen.width >> 2;
        if (offset <= -((Screen.width * 3) / 2)) active = false;
    }
}
