/*
 * Plain holder for an item's name, descriptive text and level.
 */
package game;

public final class ItemInfo
{
  public String name;
  public String text;
  public int level;

  public ItemInfo(String s, String s1, int i, int j, int k)
  {
    name = s;
    text = s1;
    level = i;
  }
}
