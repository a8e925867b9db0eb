/**
 * Finds the largest all-qualifying rectangle on a 4x4 grid of farm plots and publishes its
 * position and size in static fields. solve first marks each cell 1 or 0 from PlotManager, then
 * compares the result with the previous input. When nothing changed it restores the last result
 * without searching. Otherwise it tries nine rectangle sizes at every position, stamps each
 * fitting rectangle into the grid with codes, and rebuilds the FarmScreen menu whenever the best
 * result changes. All state is static, and cinitclone must have allocated the arrays before solve
 * or fillGrid runs.
 */
public final class GridSolver {

    /**
     * Set true when a placement is recorded, and false when a search finds no 2x2 or larger
     * rectangle.
     */
    public static boolean solved;
    public static int[][] grid;
    /**
     * Raw 0/1 input from the last search; solve compares the new input against it to decide
     * whether to search again.
     */
    private static int[][] gridCopy;
    /**
     * Grid after the last search's stamping; it is copied back into grid when the input is
     * unchanged.
     */
    private static int[][] gridBackup;
    /**
     * Rows are {height, width}, ordered by area 16, 12, 12, 9, 8, 8, 6, 6, 4; the search depends
     * on this descending order.
     */
    private static int[][] shapeSizes;
    /**
     * Each entry is height x width, matching shapeSizes at the same index; no value is 1, so a
     * stamped cell never passes the fit test again.
     */
    private static int[][][] shapeCells;
    public static int bestArea;
    public static int bestCol;
    public static int bestRow;
    public static int bestWidth;
    public static int bestHeight;
    /**
     * Largest fitting area in the current search; below 4 means nothing fit.
     */
    private static int maxAreaFound;

    static {
        Static.regClass(6);
        cinitclone();
    }

    public static void solve() {
        for (int i = 0; i < PlotManager.getInstance().plotCount; i++) {
            // Plots map row-major onto four columns, e.g. i=6 gives row 1, col 2.
            int row = i >> 2;
            int col = i % 4;
            // Cleared first, so a plot that no longer qualifies drops out of the grid.
            grid[row][col] = 0;
            TimedItem plot;
            if (PlotManager.getInstance().unlocked[i]
                    && !FarmScreen.isPlotReady(plot = PlotManager.getInstance().getPlot(i))
                    && (plot.type == 56 || plot.type == 57)) {
                grid[row][col] = 1;
            }
        }

        boolean sameAsLast = true;
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                if (grid[r][c] != gridCopy[r][c]) {
                    sameAsLast = false;
                    break;
                }
            }
        }

        // Unchanged input: the stamped grid comes back from gridBackup with no search and no menu
        // rebuild.
        if (sameAsLast) {
            for (int r = 0; r < 4; r++) {
                System.arraycopy(gridBackup[r], 0, grid[r], 0, 4);
            }
        } else {
            for (int r = 0; r < 4; r++) {
                // The input is saved before stamping overwrites cells of grid.
                System.arraycopy(grid[r], 0, gridCopy[r], 0, 4);
            }

            maxAreaFound = 0;
            bestArea = 0;

            // Try brute-force search
            for (int shape = 0; shape < 9; shape++) {
                // Starting rows run from 0 to 4-height, e.g. height 3 gives rows 0 and 1; columns
                // work the same way.
                for (int row = 0; row < 5 - shapeSizes[shape][0]; row++) {
                    for (int col = 0; col < 5 - shapeSizes[shape][1]; col++) {
                        int height = shapeSizes[shape][0];
                        int width = shapeSizes[shape][1];

                        boolean validPlacement = true;
                        for (int r = row; r < row + height; r++) {
                            for (int c = col; c < col + width; c++) {
                                // This reduces to grid != 1, so cells stamped by an earlier
                                // placement are rejected and placements never overlap. The break
                                // leaves only the inner loop, but the flag stays false.
                                if (grid[r][c] == 0 || grid[r][c] != 1) {
                                    validPlacement = false;
                                    break;
                                }
                            }
                        }

                        if (validPlacement) {
                            if (maxAreaFound < width * height) {
                                maxAreaFound = width * height;
                            }

                            int currentArea = width * height;
                            // Sizes come in descending area order and only a strictly larger area
                            // wins, so the first fitting placement is kept; a 4x3 found after a
                            // 3x4 does not replace it.
                            if (currentArea > bestArea) {
                                bestArea = width * height;
                                bestCol = col;
                                bestRow = row;
                                bestWidth = width;
                                bestHeight = height;
                                solved = true;

                                // menuDirty is read before buildMenu runs, and showMenuSection
                                // follows only when it was false.
                                boolean hidden = FarmScreen.getInstance().menuDirty;
                                FarmScreen.getInstance().buildMenu();
                                if (!hidden) {
                                    FarmScreen.getInstance().showMenuSection();
                                }
                                FarmScreen.getInstance().activeMenu.items[FarmScreen
                                        .getInstance().activeMenu.items.length - 1].highlight();
                            }
                        }

                        // The rectangle is stamped at rows row..row+height-1 and columns
                        // col..col+width-1.
                        if (validPlacement) {
                            for (int r = 0; r < shapeSizes[shape][0]; r++) {
                                System.arraycopy(shapeCells[shape][r], 0, grid[r + row], col, shapeSizes[shape][1]);
                            }
                        }
                    }
                }
            }

            // The smallest size is 2x2 (area 4), so a value below 4 means no rectangle fit; the
            // result is cleared and the menu rebuilt.
            if (maxAreaFound < 4) {
                bestArea = 0;
                solved = false;
                boolean hidden = FarmScreen.getInstance().menuDirty;
                FarmScreen.getInstance().buildMenu();
                if (!hidden) {
                    FarmScreen.getInstance().showMenuSection();
                }
            }

            // The stamped grid becomes the result that later unchanged calls restore.
            for (int r = 0; r < 4; r++) {
                System.arraycopy(grid[r], 0, gridBackup[r], 0, 4);
            }
        }
    }

    /**
     * Copies the 4x4 pattern of shape 0 over every cell of grid, whatever the plots hold; gridCopy
     * and gridBackup are left as they are.
     */
    public static void fillGrid() {
        for (int i = 0; i < shapeSizes[0][0]; i++) {
            System.arraycopy(shapeCells[0][i], 0, grid[i], 0, shapeSizes[0][1]);
        }
    }

    /**
     * Allocates fresh arrays and tables; bestCol, bestRow, bestWidth and bestHeight keep their
     * previous values.
     */
    public static void cinitclone() {
        solved = false;
        grid = new int[4][4];
        gridCopy = new int[4][4];
        gridBackup = new int[4][4];
        shapeSizes = new int[][] {
                { 4, 4 }, { 3, 4 }, { 4, 3 }, { 3, 3 },
                { 2, 4 }, { 4, 2 }, { 2, 3 }, { 3, 2 }, { 2, 2 }
        };
        shapeCells = new int[][][] {
                {
                        { 2, 3, 3, 4 },
                        { 5, 6, 6, 7 },
                        { 5, 6, 6, 7 },
                        { 8, 9, 9, 10 }
                },
                {
                        { 2, 3, 3, 4 },
                        { 5, 6, 6, 7 },
                        { 8, 9, 9, 10 }
                },
                {
                        { 2, 3, 4 },
                        { 5, 6, 7 },
                        { 5, 6, 7 },
                        { 8, 9, 10 }
                },
                {
                        { 2, 3, 4 },
                        { 5, 6, 7 },
                        { 8, 9, 10 }
                },
                {
                        { 2, 3, 3, 4 },
                        { 8, 9, 9, 10 }
                },
                {
                        { 2, 4 },
                        { 5, 7 },
                        { 5, 7 },
                        { 8, 10 }
                },
                {
                        { 2, 3, 4 },
                        { 8, 9, 10 }
                },
                {
                        { 2, 4 },
                        { 5, 7 },
                        { 8, 10 }
                },
                {
                        { 2, 4 },
                        { 8, 10 }
                }
        };
        bestArea = 0;
    }

    /**
     * Nulls every array, so cinitclone must run again before solve or fillGrid is used.
     */
    public static void clears() {
        solved = false;
        grid = null;
        gridCopy = null;
        gridBackup = null;
        shapeSizes = null;
        shapeCells = null;
        bestArea = 0;
        bestCol = 0;
        bestRow = 0;
        bestWidth = 0;
        bestHeight = 0;
        maxAreaFound = 0;
    }
}
