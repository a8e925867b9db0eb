package app.ui3;

public final class PuzzleSolver {

	public static boolean foundBest;						// true if a solution was found
	public static int[][] grid;				// 1 = usable cell
	private static int[][] prevGrid;
	private static int[][] baseGrid;
	private static int[][] shapeSizes; // height, width
	private static int[][][] shapeCells; // cell values stamped into the grid for each placed shape
	public static int bestArea;		// the area of the largest shape found
	public static int bestX;			// column of largest shape
	public static int bestY;			// row of largest shape
	public static int bestHeight;		// column span of largest shape
	public static int bestWidth;		// row span of largest shape
	private static int maxArea;

	static {
		Static.regClass(6);
		initStatics();
	}

	public static void solve() {
		// make grid
		for (int cell = 0; cell < FarmState.getInstance().slotCount;cell++) {
			// Cell index to row cell>>2 and column cell%4, so cell 6 maps to [1][2]; this requires
			// at most 16 slots.
			int x = cell >> 2;
			int y = cell % 4;
			
			grid[x][y] = 0;
			ProgressState slotState;
			// A cell is usable only if it is occupied, not locked and at level 56 or 57.
			if (FarmState.getInstance().occupied[cell]
			&& !FarmScreen.isLocked(slotState = FarmState.getInstance().getSlot(cell))
			&& (slotState.level == 56 || slotState.level == 57))
				grid[x][y] = 1;
		}
		// initialize solver
		boolean sameAsLast = true;
		// check if current grid is the same as the previous
		for (int x=0;x < 4;x++) {
			for (int y=0;y < 4;y++) {
				// This break leaves only the inner loop, but any single mismatch already settles
				// the result.
				if (grid[x][y] != prevGrid[x][y]) {
					sameAsLast = false;
					break;
				}
			}
		}
		// if the grid is the same as last time, use the best solution found
		//  from last time.
		if (sameAsLast) {
			// Restores the stamped grid from the last solve, while bestX/bestY/bestArea keep their
			// previous values.
			for (int x=0;x < 4;x++) System.arraycopy(baseGrid[x],0,grid[x],0,4);
		return;}
		// copy current grid to last grid
		for (int x=0;x < 4;x++) System.arraycopy(grid[x],0,prevGrid[x],0,4);
		maxArea = 0;
		bestArea = 0;
		// do the solving
		for (int shape=0;shape < 9;shape++) {
			// loop through all potential positions of the shape in the grid
			for (int x=0;x < 5-shapeSizes[shape][0];x++) {
				for (int y=0;y < 5-shapeSizes[shape][1];y++) {
					boolean fit = true;
					int shapeHeight = shapeSizes[shape][0];
					int shapeWidth = shapeSizes[shape][1];
					// check if shape at this position fits
					for (int xx=x;xx < x + shapeHeight;xx++) {
						for (int yy=y;yy < y + shapeWidth;yy++) {
							// Only cells exactly equal to 1 fit; stamped values of 2 and above
							// block later shapes.
							if (grid[xx][yy] == 0 || grid[xx][yy] != 1) {
								fit = false;
							break;}
						}
					if (!fit) break;}
					// check if this is the best shape found so far
					if (fit) {
						if (maxArea < shapeWidth * shapeHeight)
							maxArea = shapeWidth * shapeHeight;
						// The strict comparison keeps the first placement found among equal areas.
						if (shapeWidth * shapeHeight > bestArea) {
							bestArea = shapeWidth * shapeHeight;
							// The column index goes to bestX and the row to bestY, and the spans
							// are assigned crosswise the same way.
							bestX = y;
							bestY = x;
							bestHeight = shapeWidth;
							bestWidth = shapeHeight;
							foundBest = true;
							// The menu is rebuilt and its last item activated every time a larger
							// shape is found.
							boolean onMainMenu = FarmScreen.getInstance().menuDirty;
							FarmScreen.getInstance().rebuildMainMenu();
							if (!onMainMenu) FarmScreen.getInstance().refreshMenu();
							FarmScreen.getInstance().mainMenu.items[
							 FarmScreen.getInstance().mainMenu.items.length - 1].activate();
						}
					}
					// mark the placed shape's cells so that later shapes
					//  cannot overlap them.
					if (fit) {
						int yy = y;
						int xx = x;
						for (int i=0;i < shapeSizes[shape][0];i++) {
							System.arraycopy(shapeCells[shape][i],0,grid[i
							 + xx],yy,shapeSizes[shape][1]);
						}
					}
				}
			}
		}
		// if the maximum area found is too small, reset the result.
		if (maxArea < 4) {
			bestArea = 0;
			foundBest = false;
			boolean onMainMenu = FarmScreen.getInstance().menuDirty;
			FarmScreen.getInstance().rebuildMainMenu();
			if (!onMainMenu) FarmScreen.getInstance().refreshMenu();
		}
		// copy the solved grid to the base grid, which will catalogue the
		//  solution for this grid.
		for (int x=0;x < 4;x++) System.arraycopy(grid[x],0,baseGrid[x],0,4);
	}

	public static void fillFirstShape() {
		// Stamps the full 4x4 shape over every cell whatever its content, without touching
		// prevGrid or baseGrid.
		for (int x=0;x < shapeSizes[0][0];x++) {
			System.arraycopy(shapeCells[0][x],0,grid[x],0,shapeSizes[0][1]);
		}
	}
	public static void initStatics() {
		foundBest = false;
		grid = new int[4][4];
		prevGrid = new int[4][4];
		baseGrid = new int[4][4];
		shapeSizes = new int[][]{{4,4},{3,4},{4,3},
		                         {3,3},{2,4},{4,2},
		                         {2,3},{3,2},{2,2}};
		shapeCells = new int[][][]{
		  {{2, 3, 3, 4}, {5, 6, 6, 7}, {5, 6, 6, 7}, {8, 9, 9, 10}},
		  {{2, 3, 3, 4}, {5, 6, 6, 7}, {8, 9, 9, 10}},
		  {{2, 3, 4}, {5, 6, 7}, {5, 6, 7}, {8, 9, 10}},
		  {{2, 3, 4}, {5, 6, 7}, {8, 9, 10}},
		  {{2, 3, 3, 4}, {8, 9, 9, 10}},
		  {{2, 4}, {5, 7}, {5, 7}, {8, 10}},
		  {{2, 3, 4}, {8, 9, 10}},
		  {{2, 4}, {5, 7}, {8, 10}},
		  {{2, 4}, {8, 10}}};
		bestArea = 0;
	}
	public static void clearStatics() {
		foundBest = false;
		grid = null;
		prevGrid = null;
		baseGrid = null;
		shapeSizes = null;
		shapeCells = null;
		bestArea = 0;
		bestX = 0;
		bestY = 0;
		bestHeight = 0;
		bestWidth = 0;
		maxArea = 0;
	}
}
