/*
 * Finds the largest fully marked rectangle in a 4x4 grid of farm plots and stamps a tile pattern
 * over every block it matches. solve() marks each plot that has changed, is not ready and holds
 * crop 56 or 57. If the marks equal the last solved input, it restores the cached stamped result
 * and stops. Otherwise it tries nine block sizes, largest area first, publishes the best block
 * through public static fields and refreshes the main menu. All state is static and is allocated
 * by cinitclone(), which the static initializer calls; after clears() the arrays are null until
 * cinitclone() runs again.
 */
package game;

public final class BlockSolver
{
  public static boolean blockFound;
  /**
   * Cell values are 0 for unmarked, 1 for marked and not yet covered, and 2 to 10 for a stamped
   * pattern cell; plot p sits at row p/4, column p%4.
   */
  public static int[][] grid;
  /**
   * Marked input of the last full solve, compared against the new marks to detect an unchanged
   * farm.
   */
  private static int[][] previousGrid;
  /**
   * Stamped output of the last full solve, copied back into grid when the input has not changed.
   */
  private static int[][] resultGrid;
  /**
   * Pairs of {height, width}, ordered by non-increasing area (16, 12, 12, 9, 8, 8, 6, 6, 4), so
   * the first block that fits is the largest.
   */
  private static int[][] blockSizes;
  private static int[][][] blockPatterns;
  public static int bestArea;
  public static int bestX;
  public static int bestY;
  public static int bestWidth;
  public static int bestHeight;
  private static int largestArea;

  public static void solve()
  {
    for (int plot = 0; plot < FarmData.getInstance().plotCount; plot++)
    {
      // Four plots per row, so plot 6 goes to row 1, column 2; a plotCount above 16 would index
      // past the grid.
      int row = plot >> 2;
      int col = plot % 4;
      grid[row][col] = 0;

      Plot item;
      if (FarmData.getInstance().changed[plot] && (!FarmScreen.isReady(item = FarmData.getInstance().getPlot(plot))) && ((item.cropId == 56) || (item.cropId == 57)))
      {
        grid[row][col] = 1;
      }
    }
    // Stays 1 only if every cell matches previousGrid; the break leaves just the inner loop, and
    // the outer loop keeps checking.
    int unchanged = 1;
    for (int row = 0; row < 4; row++)
    {
      for (int col = 0; col < 4; col++)
      {
        if (grid[row][col] != previousGrid[row][col])
        {
          unchanged = 0;
          break;
        }
      }
    }
    if (unchanged != 0)
    {
      for (int row = 0; row < 4; row++)
        System.arraycopy(resultGrid[row], 0, grid[row], 0, 4);
      return;
    }
    // Saved before stamping starts, because stamping overwrites the 1s in grid.
    for (int row = 0; row < 4; row++)
      System.arraycopy(grid[row], 0, previousGrid[row], 0, 4);
    largestArea = 0;
    bestArea = 0;
    for (int block = 0; block < 9; block++)
      for (int top = 0; top < 5 - blockSizes[block][0]; top++)
        for (int left = 0; left < 5 - blockSizes[block][1]; left++)
        {
          int height = blockSizes[block][0];
          int width = blockSizes[block][1];
          boolean filled = true;
          // the block only counts when every cell it covers is marked
          check:
          for (int row = top; row < top + height; row++)
          {
            for (int col = left; col < left + width; col++)
            {
              // Only a cell holding exactly 1 matches, so both unmarked zeros and cells already
              // stamped by an earlier block fail.
              if ((grid[row][col] == 0) || (grid[row][col] != 1))
              {
                filled = false;
                break check;
              }
            }
          }
          if (filled)
          {
            if (largestArea < width * height)
            {
              largestArea = width * height;
            }
            // The strict comparison keeps the first block among equal areas, and because sizes
            // never grow, only the first matched block sets the best fields and refreshes the
            // menu.
            if (width * height > bestArea)
            {
              bestArea = width * height;
              bestX = left;
              bestY = top;
              bestWidth = width;
              bestHeight = height;
              blockFound = true;
              boolean relayout = FarmScreen.getInstance().needsRelayout;
              FarmScreen.getInstance().showMainMenu();
              if (!relayout)
              {
                FarmScreen.getInstance().refreshMenu();
              }
              FarmScreen.getInstance().mainMenu.items[(FarmScreen.getInstance().mainMenu.items.length - 1)].show();
            }
            // The stamped values are never 1, so the cells of this block cannot be matched again
            // and later blocks never overlap it.
            for (int row = 0; row < blockSizes[block][0]; row++)
            {
              System.arraycopy(blockPatterns[block][row], 0, grid[(row + top)], left, blockSizes[block][1]);
            }
          }
        }
    // The smallest block is 2x2 with area 4, so a value below 4 means no block matched at all.
    if (largestArea < 4)
    {
      bestArea = 0;
      blockFound = false;
      boolean relayout = FarmScreen.getInstance().needsRelayout;
      FarmScreen.getInstance().showMainMenu();
      if (!relayout)
      {
        FarmScreen.getInstance().refreshMenu();
      }
    }
    // Caches the stamped grid for the unchanged-input shortcut at the top.
    for (int row = 0; row < 4; row++)
      System.arraycopy(grid[row], 0, resultGrid[row], 0, 4);
  }

  /**
   * Stamps the full 4x4 pattern over the whole grid and leaves the cached grids and the best-block
   * fields unchanged.
   */
  public static void fillFromPieces()
  {
    for (int i = 0; i < blockSizes[0][0]; i++)
    {
      System.arraycopy(blockPatterns[0][i], 0, grid[i], 0, blockSizes[0][1]);
    }
  }

  public static void cinitclone()
  {
    blockFound = false;
    grid = new int[4][4];
    previousGrid = new int[4][4];
    resultGrid = new int[4][4];
    blockSizes = new int[][] { { 4, 4 }, { 3, 4 }, { 4, 3 }, { 3, 3 }, { 2, 4 }, { 4, 2 }, { 2, 3 }, { 3, 2 }, { 2, 2 } };
    
    blockPatterns = new int[][][] {
    		{ { 2, 3, 3, 4 }, { 5, 6, 6, 7 }, { 5, 6, 6, 7 }, { 8, 9, 9, 10 } }, 
    		{ { 2, 3, 3, 4 }, { 5, 6, 6, 7 }, { 8, 9, 9, 10 } }, 
    		{ { 2, 3, 4 }, { 5, 6, 7 }, { 5, 6, 7 }, { 8, 9, 10 } }, 
    		{ { 2, 3, 4 }, { 5, 6, 7 }, { 8, 9, 10 } }, 
    		{ { 2, 3, 3, 4 }, { 8, 9, 9, 10 } }, 
    		{ { 2, 4 }, { 5, 7 }, { 5, 7 }, { 8, 10 } }, 
    		{ { 2, 3, 4 }, { 8, 9, 10 } }, 
    		{ { 2, 4 }, { 5, 7 }, { 8, 10 } }, 
    		{ { 2, 4 }, { 8, 10 } } };
    
    bestArea = 0;
  }

  public static void clears()
  {
    blockFound = false;
    grid = null;
    previousGrid = null;
    resultGrid = null;
    blockSizes = null;
    blockPatterns = null;
    bestArea = 0;
    bestX = 0;
    bestY = 0;
    bestWidth = 0;
    bestHeight = 0;
    largestArea = 0;
  }

  static
  {
    Static.regClass(6);

    cinitclone();
  }
}
