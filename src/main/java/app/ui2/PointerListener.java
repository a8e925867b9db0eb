package app.ui2;

/**
 * Lifecycle, key and pointer callbacks of an interactive component.
 */
public interface PointerListener {
    void show();

    void hide();

    void dispose();

    boolean isHit(int relX, int relY);

    boolean isKeyDown(int keyCode);

    void reset();

    void onPress(int x, int y);

    void onDrag(int deltaX, int deltaY);

    void onRelease(int deltaX, int deltaY);
}
