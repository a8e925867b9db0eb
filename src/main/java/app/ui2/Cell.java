/*
 * Mutable record of flags, a stamp, depth, a position and head and tail Player links.
 */
package app.ui2;

public final class Cell {
   public byte flags;
   public long stamp;
   public int depth;
   public int left;
   public int top;
   public Player head;
   public Player tail;
}
