/*
 * A mutable record of position, depth, two creature references, a timestamp and flags.
 */
package app.ui;

public final class ItemRecord {
    public int left;
    public int top;
    public int depth;
    public Creature primaryCursor;
    public Creature secondaryCursor;
    public long timestamp;
    public byte flags;
}
