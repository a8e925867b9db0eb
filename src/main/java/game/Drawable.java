package game;

/**
 * What the canvas ({@link Display2}) shows: it ticks it, paints it and hands it the key and pointer events.
 * {@link NavigableScreen} implements it.
 */
public interface Drawable {

    /** Advances the screen by one frame. */
    void tick();

    /** Paints the screen on {@link Display2#graphics}. */
    void drawScreen();

    /**
     * A key event.
     *
     * @param type 0 pressed, 1 released
     * @param key  the key: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key, or a character
     * @return true if the screen used the key
     */
    boolean handleKey(int type, int key);

    /**
     * A key press offered first to the focused input field.
     *
     * @param key the key code as the device sends it
     * @return true if the key was used and must go no further
     */
    boolean dispatchKey(int key);

    void pressPointer(int x, int y);

    void dragPointer(int x, int y);

    void releasePointer(int x, int y);

    /** Lays the screen out again for the current canvas size. */
    void layoutComponents();

    /** Called when the screen becomes the current one. */
    void refreshPopup();
}
