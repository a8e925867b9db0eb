/**
 * Plain holder for bounds, depth, two Unit cursors, a timestamp and a byte of flags.
 */
public final class StateRecord {
   public int left;
   public int top;
   public int depth;
   public Unit primaryCursor;
   public Unit secondaryCursor;
   public long timestamp;
   public byte flags;
}
