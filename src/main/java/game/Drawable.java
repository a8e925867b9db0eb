package game;

/**
 * Lifecycle, key and pointer callbacks of an interactive component.
 * What the canvas ({@link Display2}) shows: it ticks it, paints it and hands it the key and pointer events.
 * {@link NavigableScreen} implements it (moved from app/ui2/PointerListener.java).
 */
public interface Drawable {
    /** Lays the screen out again for the current canvas size. */
    void layoutComponents();

    /** Paints the screen on {@link Display2#graphics}. */
    void drawScreen();

    /** Advances the screen by one frame. */
    void tick();

    /**
     * A key event: type 0 pressed, 1 released; key -1 up, -2 down, -3 left, -4 right, -5 fire,
     * -6 left soft key, -7 right soft key, or a character. Returns true if the screen used the key.
     */
    boolean handleKey(int type, int key);

    /** A key press (device key code) offered first to the focused input field; true if used. */
    boolean dispatchKey(int keyCode);

    /** Called when the screen becomes the current one. */
    void refreshPopup();

    void pressPointer(int x, int y);

    void dragPointer(int x, int y);

    void releasePointer(int x, int y);
}
