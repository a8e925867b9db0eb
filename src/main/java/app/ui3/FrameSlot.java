/*
 * Holds an index range, timestamp, count, head and tail Avatars and flags.
 */
package app.ui3;

public final class FrameSlot {
    public int startIndex;
    public int endIndex;
    public long timestamp;
    public int count; 
    public Avatar head; 
    public Avatar tail;
    public byte flags; 
}
