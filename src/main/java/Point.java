/**
 * Mutable integer x, y pair, zero by default or set by the constructor.
 */
public final class Point {
   public int x;
   public int y;

   public Point() {
      this.x = this.y = 0;
   }

   public Point(int x, int y, int unused) {
      this.x = x;
      this.y = y;
   }
}
