/*
 * Finds rectangles of marked cells on a 4x4 grid. solve marks cells whose filled board item is not
 * ready and has amount 56 or 57. If the marks match the previous call, it restores the last
 * stamped grid. Otherwise it tries nine rectangle sizes at every position, stamps each fitting one
 * with tile-pattern values, and keeps the largest area found in the best fields. A new best, or
 * finding nothing, refreshes FarmScreen's main menu. All state is static: cinitclone allocates it
 * and clears releases it.
 */
package app.ui;

public final class PuzzleSolver
{
	public static boolean solved;
	public static int bestArea;
	public static int bestX;
	public static int bestY;
	public static int bestWidth;
	public static int bestHeight;
	public static int[][] cells;
	private static int maxArea;
	private static int[][] previous;
	private static int[][] backup;
	private static int[][] shapes;
	private static int[][][] shapeCells;

	static
	{
		Static.regClass(6);
		cinitclone();
	}

	public static void solve()
	{
		// Mark each filled cell holding an unready item of type 56 or 57.
		for (int grid = 0; grid < Board.getInstance().cellCount; grid++)
		{
			// Grid index to row and column; index 6 gives row 1, column 2. This assumes cellCount
			// is at most 16.
			int row = (grid >> 2);
			int column = (grid % 4);
			cells[row][column] = 0;

			if (Board.getInstance().filled[grid])
			{
				TimedItem node = Board.getInstance().getItem(grid);

				if (!FarmScreen.isReady(node) && ((node.amount == 56) || (node.amount == 57)))
				{
					cells[row][column] = 1;
				}
			}
		}

		// Compares fresh marks against the previous call. break only leaves the inner loop, which
		// does not change the result.
		boolean unchanged = true;

		for (int row = 0; row < 4; row++)
		{
			for (int column = 0; column < 4; column++)
			{
				if (cells[row][column] != previous[row][column])
				{
					unchanged = false;

					break;
				}
			}
		}

		// Same marks as last time: restore the previously solved layout.
		if (unchanged)
		{
			for (int row = 0; row < 4; row++)
			{
				System.arraycopy(backup[row], 0, cells[row], 0, 4);
			}

			return;
		}

		// Saves the raw marks before stamping overwrites cells.
		for (int row = 0; row < 4; row++)
		{
			System.arraycopy(cells[row], 0, previous[row], 0, 4);
		}

		maxArea = 0;
		// Try every placement of each shape; where all covered cells are marked, record the largest area and stamp the shape's tile pattern into the grid.
		for (int shape = 0; shape < 9; shape++)
		{
			// A shape of h rows by w columns fits at rows 0..4-h and columns 0..4-w. A 3x4 shape
			// can go at rows 0 and 1, column 0 only.
			for (int row = 0; row < (5 - shapes[shape][0]); row++)
			{
				for (int column = 0; column < (5 - shapes[shape][1]); column++)
				{
					boolean fits = true;

					int y = row;
					int x = column;
					int h = shapes[shape][0];
					int w = shapes[shape][1];

					// A placement fits only if every covered cell is exactly 1. Cells already
					// stamped with values 2 to 10 by an earlier, larger shape block any overlap.
					for (int cy = y; (cy < (y + h)) && fits; cy++)
					{
						for (int cx = x; cx < (x + w); cx++)
						{
							if (cells[cy][cx] == 0)
							{
								fits = false;
							}
							else if (cells[cy][cx] != 1)
							{
								fits = false;
							}
						}
					}

					if (fits)
					{
						// maxArea covers this call only, while bestArea persists across calls. A
						// new best must exceed every earlier best unless bestArea was reset below.
						if (maxArea < (h * w))
						{
							maxArea = h * w;
						}

						if ((h * w) > bestArea)
						{
							bestArea = h * w;
							bestX = x;
							bestY = y;
							bestWidth = w;
							bestHeight = h;
							solved = true;

							// menuDirty is read before showMainMenu. Layout is refreshed only when
							// the flag was false, then the last main-menu icon is activated.
							boolean rebuild = FarmScreen.getInstance().menuDirty;
							FarmScreen.getInstance().showMainMenu();

							if (!rebuild)
							{
								FarmScreen.getInstance().refreshLayout();
							}

							FarmScreen.getInstance().mainMenu.icons[FarmScreen.getInstance().mainMenu.icons.length - 1].activate();
						}
					}

					// Every fitting placement is stamped, not only the best one.
					if (fits)
					{
						int rotation = shape;
						int column0 = column;
						int row0 = row;

						for (int current = 0; current < shapes[rotation][0]; current++)
						{
							System.arraycopy(shapeCells[rotation][current], 0, cells[current + row0], column0, shapes[rotation][1]);
						}
					}
				}
			}
		}

		// The smallest shape covers 4 cells, so a value under 4 means nothing fitted; the best is
		// then reset and the menu refreshed.
		if (maxArea < 4)
		{
			bestArea = 0;
			solved = false;

			boolean rebuild = FarmScreen.getInstance().menuDirty;
			FarmScreen.getInstance().showMainMenu();

			if (!rebuild)
			{
				FarmScreen.getInstance().refreshLayout();
			}
		}

		// The stamped grid is kept so an unchanged next call can restore it.
		for (int row = 0; row < 4; row++)
		{
			System.arraycopy(cells[row], 0, backup[row], 0, 4);
		}
	}

	public static void applyFirstShape() {
		// Stamps the full 4x4 pattern over the whole grid.
		for (int row = 0; row < shapes[0][0]; row++) {
			System.arraycopy(shapeCells[0][row], 0, cells[row], 0, shapes[0][1]);
		}
	}

	public static void cinitclone() {
		solved = false;
		cells = new int[4][4];
		previous = new int[4][4];
		backup = new int[4][4];
		// Each pair is {rows, columns}, ordered by decreasing area (16, 12, 12, 9, 8, 8, 6, 6, 4).
		// Larger shapes are therefore stamped first and block smaller fits inside them.
		shapes = new int[][]{{4, 4}, {3, 4}, {4, 3}, {3, 3}, {2, 4}, {4, 2}, {2, 3}, {3, 2}, {2, 2}};
		// shapeCells[i] holds shapes[i][0] rows of shapes[i][1] values each.
		shapeCells = new int[][][]{{{2, 3, 3, 4}, {5, 6, 6, 7}, {5, 6, 6, 7}, {8, 9, 9, 10}}, {{2, 3, 3, 4}, {5, 6, 6, 7}, {8, 9, 9, 10}}, {{2, 3, 4}, {5, 6, 7}, {5, 6, 7}, {8, 9, 10}}, {{2, 3, 4}, {5, 6, 7}, {8, 9, 10}}, {{2, 3, 3, 4}, {8, 9, 9, 10}}, {{2, 4}, {5, 7}, {5, 7}, {8, 10}}, {{2, 3, 4}, {8, 9, 10}}, {{2, 4}, {5, 7}, {8, 10}}, {{2, 4}, {8, 10}}};
		bestArea = 0;
	}

	public static void clears() {
		solved = false;
		cells = null;
		previous = null;
		backup = null;
		shapes = null;
		shapeCells = null;
		bestArea = 0;
		bestX = 0;
		bestY = 0;
		bestWidth = 0;
		bestHeight = 0;
		maxArea = 0;
	}

}
