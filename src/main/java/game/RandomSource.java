package game;

/**
 * Picks the numbers 0 .. count-1 in a random order, each once per round,
 * so that a run of picks (the clouds of the world map) shows every kind
 * before any kind comes again.
 */
public final class RandomSource
{
  private int[] order;
  private int position;

  public RandomSource(int count)
  {
    order = new int[count];
    for (int i = 0; i < count; i++)
      order[i] = i;
    position = count;
  }

  // next number of the current round; a new round is shuffled when one ends
  public final int next()
  {
    if (position >= order.length)
    {
      for (int i = order.length - 1; i > 0; i--)
      {
        int j = MathUtil.random(i + 1);
        int swap = order[i];
        order[i] = order[j];
        order[j] = swap;
      }
      position = 0;
    }
    return order[position++];
  }
}
