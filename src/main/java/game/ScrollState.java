package game;

/**
 * A value that eases towards a target: each update moves it half the
 * remaining way (the last step snaps), e.g. a camera or cursor position.
 */
public final class ScrollState {
    public int value;
    public int target;

    public ScrollState() {
    }

    public final void update() {
        int step = target - value >> 1;
        value = step == 0 ? target : value + step;
    }
}
