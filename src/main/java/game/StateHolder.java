/*
 * Plain mutable record of a position, a count, two avatars, a time and flags.
 */
package game;

public final class StateHolder {
  public int x;
  public int y;
  public int count;
  public Avatar first;
  public Avatar second;
  public long timestamp;
  public byte flags;
}
