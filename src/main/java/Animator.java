public abstract class Animator {
    public boolean active;
    public boolean visible = false;

    public abstract void reset();

    public abstract void update(long time);

    public void activate() {
        this.active = true;
    }
}
