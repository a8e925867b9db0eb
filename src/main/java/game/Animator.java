/*
 * Abstract base for objects that subclasses draw in paint and advance in update.
 */
package game;

public abstract class Animator {
    public boolean running;
    public boolean visible = false;

    public abstract void paint();

    public abstract void update(long time);

    /**
     * Only sets running; visible is left unchanged and stays false until set.
     */
    public void start() {
        this.running = true;
    }
}
