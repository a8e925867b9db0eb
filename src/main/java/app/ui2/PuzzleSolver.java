/*
 * Finds the largest rectangle of qualifying crops on a 4x4 farm layout and stamps a cell pattern
 * onto it. solve marks cells holding unready crops of type 56 or 57 and skips the search when the
 * marks match the last run. Otherwise it tries nine sizes, from 4x4 down to 2x2, at every
 * position; each fitting rectangle is overwritten with its pattern, and a new best area updates
 * the best* fields and drives the farm screen's menu. All state is static; cinitclone builds the
 * tables and clears nulls them, so solve needs cinitclone to have run after any clears.
 */
package app.ui2;

public final class PuzzleSolver
{
    public static boolean found;
    /**
     * Cell values: 0 for other plots, 1 for qualifying crops, 2 and above once a pattern is
     * stamped over them.
     */
    public static int[][] grid;

    /**
     * bestGrid keeps the marks from the previous solve, used to detect an unchanged layout;
     * originalGrid keeps the stamped result of that solve.
     */
    private static int[][] bestGrid;
    private static int[][] originalGrid;
    /**
     * Each entry is {rows, cols}, ordered from area 16 down to area 4, so larger rectangles claim
     * cells first.
     */
    private static int[][] pieceSizes;
    private static int[][][] pieceCells;

    public static int bestArea;
    public static int bestCol;
    public static int bestRow;
    public static int bestHeight;
    public static int bestWidth;

    private static int maxArea;

    public static void solve()
    {
        int i = 0;
        for(; i < FarmData.getInstance().count; i++)
        {
            // Plot index maps row-major with 4 columns: i = 6 gives row 1, col 2.
            int row = i >> 2;
            int col = i % 4;
            grid[row][col] = 0;
            Crop crop;
            // A cell is marked only for an occupied plot whose crop is not ready and has type 56
            // or 57.
            if(FarmData.getInstance().occupied[i] && !FarmScreen.isReady(crop = FarmData.getInstance().getCrop(i)) && (crop.cropType == 56 || crop.cropType == 57))
                grid[row][col] = 1;
        }

        boolean unchanged = true;
        // The break leaves only the inner loop, but unchanged stays false once any cell differs.
        for(int r = 0; r < 4; r++)
        {
            for(int c = 0; c < 4; c++)
            {
                if(grid[r][c] == bestGrid[r][c])
                    continue;
                unchanged = false;
                break;
            }

        }

        // Same marks as last time: the earlier stamped grid is restored and the search is skipped,
        // so the best* fields keep their values.
        if(unchanged)
        {
            for(int r = 0; r < 4; r++)
                System.arraycopy(originalGrid[r], 0, grid[r], 0, 4);

            return;
        }
        for(int r = 0; r < 4; r++)
            System.arraycopy(grid[r], 0, bestGrid[r], 0, 4);

        maxArea = 0;
        // try every piece size at every position of the 4x4 grid
        int piece = 0;
        do
        {
            if(piece >= 9)
                break;
            int top = 0;
            do
            {
                // top runs from 0 to 4 - rows; a 3-row piece tries tops 0 and 1.
                if(top >= 5 - pieceSizes[piece][0])
                    break;
                int left = 0;
                do
                {
                    if(left >= 5 - pieceSizes[piece][1])
                        break;
                    int rows = pieceSizes[piece][0];
                    int cols = pieceSizes[piece][1];
                    int colStart = left;
                    int rowStart = top;
                    int rowCount = rows;
                    boolean fits = true;
                    check:
                    for(int r = rowStart; r < rowStart + rowCount; r++)
                    {
                        for(int c = colStart; c < colStart + cols; c++)
                        {
                            // This amounts to grid != 1, so cells already stamped by a larger
                            // piece do not count, and rectangles never overlap.
                            if(grid[r][c] == 0 || grid[r][c] != 1)
                            {
                                fits = false;
                                break check;
                            }
                        }
                    }

                    if(fits)
                    {
                        // maxArea is the largest fit in this run only; bestArea carries over
                        // between runs and is cleared only when nothing fits.
                        if(maxArea < cols * rows)
                            maxArea = cols * rows;
                        if(cols * rows > bestArea)
                        {
                            bestArea = cols * rows;
                            bestCol = left;
                            bestRow = top;
                            // bestHeight receives the column count and bestWidth the row count.
                            bestHeight = cols;
                            bestWidth = rows;
                            found = true;
                            boolean wasRedrawing = FarmScreen.getInstance().needsRedraw;
                            FarmScreen.getInstance().buildMenu();
                            if(!wasRedrawing)
                                FarmScreen.getInstance().refreshCropMenu();
                            // After the menu is rebuilt, its last item is activated.
                            FarmScreen.getInstance().cropMenu.items[FarmScreen.getInstance().cropMenu.items.length - 1].activate();
                        }
                    }
                    if(fits)
                    {
                        int p = piece;
                        int dstCol = left;
                        int dstRow = top;
                        // Stamping the pattern takes these cells out of the search for later,
                        // smaller pieces.
                        for(int r = 0; r < pieceSizes[p][0]; r++)
                            System.arraycopy(pieceCells[p][r], 0, grid[r + dstRow], dstCol, pieceSizes[p][1]);

                    }
                    left++;
                } while(true);
                top++;
            } while(true);
            piece++;
        } while(true);
        // The smallest piece covers 4 cells, so a maxArea below 4 means nothing fit; the best
        // result is cleared and the menu rebuilt.
        if(maxArea < 4)
        {
            bestArea = 0;
            found = false;
            boolean wasRedrawing = FarmScreen.getInstance().needsRedraw;
            FarmScreen.getInstance().buildMenu();
            if(!wasRedrawing)
                FarmScreen.getInstance().refreshCropMenu();
        }
        // The stamped grid is saved for the unchanged-layout shortcut on the next call.
        for(int r = 0; r < 4; r++)
            System.arraycopy(grid[r], 0, originalGrid[r], 0, 4);

    }

    public static void restoreGrid()
    {
        // Fills the whole 4x4 grid with the pattern of the first, largest piece.
        for(int i = 0; i < pieceSizes[0][0]; i++)
            System.arraycopy(pieceCells[0][i], 0, grid[i], 0, pieceSizes[0][1]);

    }

    public static void cinitclone()
    {
        found = false;
        grid = new int[4][4];
        bestGrid = new int[4][4];
        originalGrid = new int[4][4];
        pieceSizes = new int[][] {
            new int [] {
                4, 4
            }, new int [] {
                3, 4
            }, new int [] {
                4, 3
            }, new int [] {
                3, 3
            }, new int [] {
                2, 4
            }, new int [] {
                4, 2
            }, new int [] {
                2, 3
            }, new int [] {
                3, 2
            }, new int [] {
                2, 2
            }
        };
        // Each pattern has the row and column count of the pieceSizes entry at the same index.
        pieceCells = (new int[][][] {
            new int [][] {
                new int [] {
                    2, 3, 3, 4
                }, new int [] {
                    5, 6, 6, 7
                }, new int [] {
                    5, 6, 6, 7
                }, new int [] {
                    8, 9, 9, 10
                }
            }, new int [][] {
                new int [] {
                    2, 3, 3, 4
                }, new int [] {
                    5, 6, 6, 7
                }, new int [] {
                    8, 9, 9, 10
                }
            }, new int [][] {
                new int [] {
                    2, 3, 4
                }, new int [] {
                    5, 6, 7
                }, new int [] {
                    5, 6, 7
                }, new int [] {
                    8, 9, 10
                }
            }, new int [][] {
                new int [] {
                    2, 3, 4
                }, new int [] {
                    5, 6, 7
                }, new int [] {
                    8, 9, 10
                }
            }, new int [][] {
                new int [] {
                    2, 3, 3, 4
                }, new int [] {
                    8, 9, 9, 10
                }
            }, new int [][] {
                new int [] {
                    2, 4
                }, new int [] {
                    5, 7
                }, new int [] {
                    5, 7
                }, new int [] {
                    8, 10
                }
            }, new int [][] {
                new int [] {
                    2, 3, 4
                }, new int [] {
                    8, 9, 10
                }
            }, new int [][] {
                new int [] {
                    2, 4
                }, new int [] {
                    5, 7
                }, new int [] {
                    8, 10
                }
            }, new int [][] {
                new int [] {
                    2, 4
                }, new int [] {
                    8, 10
                }
            }
        });
        bestArea = 0;
    }

    public static void clears()
    {
        found = false;
        grid = null;
        bestGrid = null;
        originalGrid = null;
        pieceSizes = null;
        pieceCells = null;
        bestArea = 0;
        bestCol = 0;
        bestRow = 0;
        bestHeight = 0;
        bestWidth = 0;
        maxArea = 0;
    }

    static 
    {
        Static.regClass(6);
        cinitclone();
    }
}
