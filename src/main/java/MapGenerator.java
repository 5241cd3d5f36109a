/*
 * Builds a random tile map by laying up to five jagged paths from a start point to a target point
 * and carving them into a 40 by 30 byte grid. generateMap resets the shared waypoint and tile
 * arrays, picks start and target, places edge points for each path, brackets them with start and
 * target, then splits long segments at displaced midpoints until each is short enough. The
 * segments are rasterized into tiles through lineIntercept, after which several in-place passes
 * classify the remaining tiles, mark the border, pick one special tile and scatter variants. The
 * start point also feeds getOffsetX, getOffsetY and the start getters, so those reflect the latest
 * generateMap call.
 */
import Jim.Engine.DrawUtil;

public class MapGenerator
{
    /**
     * Target point in screen coordinates, the last point of every path; its tile is marked -8 at
     * the end of generateMap.
     */
    private int targetX;
    private int targetY;
    /**
     * Start point in screen coordinates, the first point of every path and the basis of the offset
     * getters.
     */
    private int startX;
    private int startY;
    /**
     * Indexed [path][0 = x, 1 = y, 2 = side code][point]. Each path has 200 slots, so its point
     * count must stay below 200 through edge points, the two end points and every subdivision.
     */
    private int[][][] waypoints = new int[5][3][200];
    /**
     * Number of used waypoint slots in each path, reset to 0 at the start of generateMap and grown
     * by edge points, the two end points and each split.
     */
    public int[] pointCounts;
    /**
     * Tile codes indexed [y / 32][x / 32], as the carving loops and the target write show: 5 is an
     * unset tile, 0 a carved path tile, -2 the border, and the other values come from the passes
     * near the end of generateMap.
     */
    private byte[][] tiles = new byte[40][30];

    public MapGenerator()
    {
        this.pointCounts = new int[5];

        // Init tiles to 5
        for (int x = 0; x < 40; ++x)
        {
            for (int y = 0; y < 30; ++y)
            {
                this.tiles[x][y] = 5;
            }
        }

        // Init waypoints to -1
        for (int p = 0; p < 20; ++p)
        {
            for (int j = 0; j < 3; ++j)
            {
                for (int path = 0; path < 5; ++path)
                {
                    // Only slots 0 to 19 get -1 here; -1 matches no side code 0 to 3, so the
                    // group-of-four check in generateMap treats such a slot as free.
                    this.waypoints[path][j][p] = -1;
                }
            }
        }
    }

    /**
     * Builds and returns the tile grid. nbrPaths must be at most 5, the size of the waypoint and
     * count arrays; maxDisplacement is the width of the random offset added to each split midpoint
     * and segmentMaxLength the longest segment left unsplit.
     */
    public byte[][] generateMap(int nbrPoints, int nbrPaths, int maxDisplacement, int segmentMaxLength, int screenWidth, int screenHeight)
    {
        int cell = -1;
        // Flag for the -3 pick loop near the end: 0 until one tile has been chosen.
        byte done = 0;

        // A later call starts from the same blank state as a new generator: no points, no side
        // codes and every tile unset.
        for (int path = 0; path < 5; ++path)
        {
            this.pointCounts[path] = 0;
            for (int p = 0; p < 20; ++p)
            {
                // Only side codes need clearing; every x and y slot read later is written earlier
                // in this same call.
                this.waypoints[path][2][p] = -1;
            }
        }
        for (int x = 0; x < 40; ++x)
        {
            for (int y = 0; y < 30; ++y)
            {
                this.tiles[x][y] = 5;
            }
        }

        // The subtracted 90 and 100 are twice the added 45 and 50, so if randomBelow(n) yields 0
        // to n - 1 the start keeps that margin from both edges: with screenWidth 240, x lies from
        // 45 to 194.
        startX = DrawUtil.randomBelow(screenWidth - 90) + 45;
        startY = DrawUtil.randomBelow(screenHeight - 100) + 50;

        targetX = DrawUtil.randomBelow(screenWidth - 90) + 45;
        targetY = DrawUtil.randomBelow(screenHeight - 100) + 50;

        // Redraws the target until it is more than 50 pixels from the start on both axes; the
        // redraw uses the whole screen with no margins. Example: start (100, 100) and target (160,
        // 120) fails on y, since the gap there is 20.
        while (Math.abs(startX - targetX) <= 50 || Math.abs(startY - targetY) <= 50)
        {
            targetX = DrawUtil.randomBelow(screenWidth);
            targetY = DrawUtil.randomBelow(screenHeight);
        }

        int idx;

        // For every path
        for (idx = 0; idx < nbrPaths; ++idx)
        {
            // For every point in this path
            int k = 0;
            // k and pointCounts[idx] start at 0 and rise together, so k is also this point's slot.
            // A rejected side leaves k unchanged and the loop just draws again.
            while (k < nbrPoints)
            {
                // Example of the group check below: with pointCounts 5 the group is slots 4 to 7,
                // so once sides 2 and 0 sit in slots 4 and 5, only 1 or 3 can fill slot 6.
                int side = DrawUtil.randomBelow(4);

                // Each group of four points takes each side once: skip sides already stored in
                // this point's group of four slots
                if (this.waypoints[idx][2][this.pointCounts[idx] / 4 * 4] != side && this.waypoints[idx][2][this.pointCounts[idx] / 4 * 4 + 1] != side && this.waypoints[idx][2][this.pointCounts[idx] / 4 * 4 + 2] != side && this.waypoints[idx][2][this.pointCounts[idx] / 4 * 4 + 3] != side)
                {
                    // side + 1 maps codes 0 to 3 onto cases 1 to 4; each case stores the side code
                    // as well, which the group check reads for later points.
                    switch (side + 1)
                    {
                        // Top
                        case 1:
                            this.waypoints[idx][0][k] = DrawUtil.randomBelow(screenWidth);
                            this.waypoints[idx][1][k] = 0;
                            this.waypoints[idx][2][k] = 0;
                            ++k;
                            ++this.pointCounts[idx];
                            break;

                        // Bottom
                        case 2:
                            this.waypoints[idx][0][k] = DrawUtil.randomBelow(screenWidth);
                            this.waypoints[idx][1][k] = screenHeight;
                            this.waypoints[idx][2][k] = 1;
                            ++k;
                            ++this.pointCounts[idx];
                            break;

                        // Left
                        case 3:
                            this.waypoints[idx][0][k] = 0;
                            this.waypoints[idx][1][k] = DrawUtil.randomBelow(screenHeight);
                            this.waypoints[idx][2][k] = 2;
                            ++k;
                            ++this.pointCounts[idx];
                            break;

                        // Right
                        case 4:
                            this.waypoints[idx][0][k] = screenWidth;
                            this.waypoints[idx][1][k] = DrawUtil.randomBelow(screenHeight);
                            this.waypoints[idx][2][k] = 3;
                            ++k;
                            ++this.pointCounts[idx];
                            break;


                        default:
                            System.out.println("白吃第100行錯了喔");
                    }
                }
            }

            int point;

            // Shift waypoints -> add first and last
            for (point = this.pointCounts[idx]; point >= 0; --point)
            {
                // Walking down from pointCounts moves each point up one slot, freeing slot 0 for
                // the start, while the target goes one past the old last slot. Example: edge
                // points in slots 0 to 3 end in 1 to 4, with start at 0, target at 5 and
                // pointCounts 6. Side codes stay where they were and are not read again for this
                // path.
                if (point != 0)
                {
                    this.waypoints[idx][0][point] = this.waypoints[idx][0][point - 1];
                    this.waypoints[idx][1][point] = this.waypoints[idx][1][point - 1];
                }
                else
                {
                    // Store end point
                    this.waypoints[idx][0][this.pointCounts[idx] + 1] = targetX;
                    this.waypoints[idx][1][this.pointCounts[idx] + 1] = targetY;

                    // Store start point
                    this.waypoints[idx][0][0] = startX;
                    this.waypoints[idx][1][0] = startY;

                    // Add two to pointcount
                    this.pointCounts[idx] += 2;
                }
            }

            // Do for all waypoints
            point = 0;

            // point advances only past a segment that is short enough, so after a split the new
            // first half is tested again and split further until it fits.
            while (point < this.pointCounts[idx] - 1)
            {
                // Split a segment that is longer than segmentMaxLength
                if (this.distance(this.waypoints[idx][0][point], this.waypoints[idx][1][point], this.waypoints[idx][0][point + 1], this.waypoints[idx][1][point + 1]) > segmentMaxLength)
                {
                    // Moves the old end point on to slot point + 2, where the midpoint lines below
                    // read it, so a redrawn midpoint still averages the segment's two ends.
                    for (int shift = this.pointCounts[idx]; shift > point + 1; --shift)
                    {
                        // Example: splitting slots 2 to 3 with pointCounts 6 copies slots 5, 4, 3
                        // up to 6, 5, 4, leaving slot 3 for the midpoint and pointCounts 7.
                        this.waypoints[idx][0][shift] = this.waypoints[idx][0][shift - 1];
                        this.waypoints[idx][1][shift] = this.waypoints[idx][1][shift - 1];
                    }
                    ++this.pointCounts[idx];

                    /* The new point lies at the midpoint of the segment, randomly displaced
                     by up to maxDisplacement / 2 in each direction and kept inside the screen */
                    do
                    {
                        // Integer average of the two ends plus the random offset. Example: ends at
                        // x 100 and 301, maxDisplacement 20 and a draw of 13 give 401 / 2 + 13 -
                        // 10 = 203. A result outside 0 to screenWidth is drawn again.
                        this.waypoints[idx][0][point + 1] = (this.waypoints[idx][0][point] + this.waypoints[idx][0][point + 2]) / 2 + DrawUtil.randomBelow(maxDisplacement) - maxDisplacement / 2;
                    }
                    while (this.waypoints[idx][0][point + 1] > screenWidth || this.waypoints[idx][0][point + 1] < 0);

                    do
                    {
                        // y is drawn on its own with the same rule, bounded by 0 and screenHeight,
                        // so the x and y retries are independent.
                        this.waypoints[idx][1][point + 1] = (this.waypoints[idx][1][point] + this.waypoints[idx][1][point + 2]) / 2 + DrawUtil.randomBelow(maxDisplacement) - maxDisplacement / 2;
                    }
                    while (this.waypoints[idx][1][point + 1] > screenHeight || this.waypoints[idx][1][point + 1] < 0);
                }
                else
                {
                    ++point;
                }
            }
        }

        int row;

        for (idx = 0; idx < nbrPaths; ++idx)
        {
            // Each pair of consecutive points is one segment; both loops below stamp the tiles
            // along it.
            for (int seg = 0; seg < this.pointCounts[idx] - 1; ++seg)
            {
                // Vertical grid lines x = 32 * row for row 1 to 29: the segment's y at that line
                // picks the first index, and a 2 by 2 block straddling the line is cleared.
                for (row = 1; row < 30; ++row)
                {
                    // A line counts as crossed when it lies between the two end x values
                    // inclusive, in either order.
                    if (32 * row <= this.waypoints[idx][0][seg] && 32 * row >= this.waypoints[idx][0][seg + 1] || 32 * row <= this.waypoints[idx][0][seg + 1] && 32 * row >= this.waypoints[idx][0][seg])
                    {
                        // The cast truncates before the division by 32. Example: segment (40, 100)
                        // to (100, 160) at row 2 (x = 64) has slope 1 and intercept 60, so y = 124
                        // and cell = 3.
                        cell = (int) this.lineIntercept(this.waypoints[idx][0][seg], this.waypoints[idx][1][seg], this.waypoints[idx][0][seg + 1], this.waypoints[idx][1][seg + 1], 32 * row, 1) / 32;

                        // The first index has 40 slots, so below 39 four tiles are cleared, at 39
                        // there is no cell + 1 and only two are, and a larger cell clears nothing.
                        if (cell < 39)
                        {
                            this.tiles[cell][row] = 0;

                            this.tiles[cell][row - 1] = 0;
                            this.tiles[cell + 1][row] = 0;
                            this.tiles[cell + 1][row - 1] = 0;
                        }

                        if (cell == 39)
                        {
                            this.tiles[cell][row] = 0;
                            this.tiles[cell][row - 1] = 0;
                        }
                    }
                }

                // Same carving for horizontal lines y = 32 * col, col 1 to 39: mode 2 gives the
                // segment's x there and x / 32 picks the second index. With the segment above, col
                // 4 (y = 128) gives x = 68 and cell 2.
                for (int col = 1; col < 40; ++col)
                {
                    if (32 * col <= this.waypoints[idx][1][seg] && 32 * col >= this.waypoints[idx][1][seg + 1] || 32 * col <= this.waypoints[idx][1][seg + 1] && 32 * col >= this.waypoints[idx][1][seg])
                    {
                        cell = (int) this.lineIntercept(this.waypoints[idx][0][seg], this.waypoints[idx][1][seg], this.waypoints[idx][0][seg + 1], this.waypoints[idx][1][seg + 1], 32 * col, 2) / 32;

                        // 29 is the last second index, so there cell + 1 is skipped.
                        if (cell < 29)
                        {
                            this.tiles[col][cell] = 0;
                            this.tiles[col - 1][cell] = 0;
                            this.tiles[col][cell + 1] = 0;
                            this.tiles[col - 1][cell + 1] = 0;
                        }
                        else if (cell == 29)
                        {
                            this.tiles[col][cell] = 0;
                            this.tiles[col - 1][cell] = 0;
                        }
                    }
                }
            }
        }

        // A 5 whose neighbours on both sides along the second index are 0 or below becomes -1,
        // filling one-tile gaps between open tiles. Only indexes 1 to 38 by 1 to 28 are scanned,
        // so every neighbour stays in range; the idx loop repeats the pass five times.
        for (idx = 0; idx < 5; ++idx)
        {
            for (row = 1; row < 39; ++row)
            {
                for (int col = 1; col < 29; ++col)
                {
                    if (this.tiles[row][col] == 5 && this.tiles[row][col - 1] <= 0 && this.tiles[row][col + 1] <= 0)
                    {
                        this.tiles[row][col] = -1;
                    }
                }
            }
        }

        // Together the three branches turn a 5 into -1 whenever both neighbours along either index
        // are 0 or below. Writes are in place, so a tile turned -1 earlier in this scan already
        // counts as open for later tiles.
        for (row = 1; row < 39; ++row)
        {
            for (idx = 1; idx < 29; ++idx)
            {
                if (this.tiles[row][idx] == 5)
                {
                    if ((this.tiles[row - 1][idx] > 0 || this.tiles[row + 1][idx] > 0) && this.tiles[row][idx - 1] <= 0 && this.tiles[row][idx + 1] <= 0)
                    {
                        this.tiles[row][idx] = -1;
                    }
                    else if (this.tiles[row - 1][idx] <= 0 && this.tiles[row + 1][idx] <= 0 && (this.tiles[row][idx - 1] > 0 || this.tiles[row][idx + 1] > 0))
                    {
                        this.tiles[row][idx] = -1;
                    }
                    else if (this.tiles[row - 1][idx] <= 0 && this.tiles[row + 1][idx] <= 0 && this.tiles[row][idx - 1] <= 0 && this.tiles[row][idx + 1] <= 0)
                    {
                        this.tiles[row][idx] = -1;
                    }
                }
            }
        }

        // Repeats the second-index gap fill, now also counting the -1 tiles made by the pass
        // above.
        for (idx = 0; idx < 5; ++idx)
        {
            for (row = 1; row < 39; ++row)
            {
                for (int col = 1; col < 29; ++col)
                {
                    if (this.tiles[row][col] == 5 && this.tiles[row][col - 1] <= 0 && this.tiles[row][col + 1] <= 0)
                    {
                        this.tiles[row][col] = -1;
                    }
                }
            }
        }

        // Gives a remaining 5 a code from its open neighbours (0 or below), laid out like 1 to 9
        // on a 3 by 3 grid: 2 for row - 1 open alone, 8 for row + 1, 4 for idx - 1, 6 for idx + 1,
        // and 1, 3, 7, 9 for the matching corner pairs. Every new code is positive like 5, so
        // in-place writes leave later tests unchanged; any other pattern keeps 5.
        for (row = 1; row < 39; ++row)
        {
            for (idx = 1; idx < 29; ++idx)
            {
                if (this.tiles[row][idx] == 5)
                {
                    if (this.tiles[row - 1][idx] <= 0 && this.tiles[row + 1][idx] > 0 && this.tiles[row][idx - 1] > 0 && this.tiles[row][idx + 1] > 0)
                    {
                        this.tiles[row][idx] = 2;
                    }
                    else if (this.tiles[row - 1][idx] > 0 && this.tiles[row + 1][idx] <= 0 && this.tiles[row][idx - 1] > 0 && this.tiles[row][idx + 1] > 0)
                    {
                        this.tiles[row][idx] = 8;
                    }
                    else if (this.tiles[row - 1][idx] > 0 && this.tiles[row + 1][idx] > 0 && this.tiles[row][idx - 1] <= 0 && this.tiles[row][idx + 1] > 0)
                    {
                        this.tiles[row][idx] = 4;
                    }
                    else if (this.tiles[row - 1][idx] > 0 && this.tiles[row + 1][idx] > 0 && this.tiles[row][idx - 1] > 0 && this.tiles[row][idx + 1] <= 0)
                    {
                        this.tiles[row][idx] = 6;
                    }
                    else if (this.tiles[row - 1][idx] <= 0 && this.tiles[row + 1][idx] > 0 && this.tiles[row][idx - 1] > 0 && this.tiles[row][idx + 1] <= 0)
                    {
                        this.tiles[row][idx] = 3;
                    }
                    else if (this.tiles[row - 1][idx] > 0 && this.tiles[row + 1][idx] <= 0 && this.tiles[row][idx - 1] > 0 && this.tiles[row][idx + 1] <= 0)
                    {
                        this.tiles[row][idx] = 9;
                    }
                    else if (this.tiles[row - 1][idx] <= 0 && this.tiles[row + 1][idx] > 0 && this.tiles[row][idx - 1] <= 0 && this.tiles[row][idx + 1] > 0)
                    {
                        this.tiles[row][idx] = 1;
                    }
                    else if (this.tiles[row - 1][idx] > 0 && this.tiles[row + 1][idx] <= 0 && this.tiles[row][idx - 1] <= 0 && this.tiles[row][idx + 1] > 0)
                    {
                        this.tiles[row][idx] = 7;
                    }
                }
            }
        }

        // Writes -2 along all four edges: second index 0 and 29, first index 0 and 39. Running
        // after the passes, it overwrites any code the carving gave edge tiles.
        idx = 0;

        for (row = 0; row <= 39; ++row)
        {
            this.tiles[row][idx] = -2;
        }

        row = 29;

        for (idx = 0; idx <= 39; ++idx)
        {
            this.tiles[idx][row] = -2;
        }

        idx = 0;

        for (row = 0; row <= 29; ++row)
        {
            this.tiles[idx][row] = -2;
        }

        row = 39;

        for (idx = 0; idx <= 29; ++idx)
        {
            this.tiles[row][idx] = -2;
        }


        // Rescans the interior until a -1 tile is picked, each one winning when randomBelow(50) is
        // 0. The break leaves only the inner loop; the done check stops later rows from picking a
        // second tile.
        while (done == 0)
        {
            for (row = 1; row < 39; ++row)
            {
                for (idx = 1; idx < 29; ++idx)
                {
                    if (this.tiles[row][idx] == -1 && done == 0 && DrawUtil.randomBelow(50) == 0)
                    {
                        // Mark one randomly chosen -1 tile as -3
                        this.tiles[row][idx] = -3;
                        done = 1;
                        break;
                    }
                }
            }
        }

        // Each remaining -1 gets a code from randomBelow(10): 0 to 2 give 0, 3 gives -4, 4 and 5
        // give -5, 6 and 7 give -6, 8 and 9 give -7. The -3 tile and all other codes stay as they
        // are.
        for (row = 1; row < 39; ++row)
        {
            for (idx = 1; idx < 29; ++idx)
            {
                if (this.tiles[row][idx] == -1)
                {
                    switch (DrawUtil.randomBelow(10))
                    {
                        case 0:
                        case 1:
                        case 2:
                            this.tiles[row][idx] = 0;
                            break;

                        case 3:
                            this.tiles[row][idx] = -4;
                            break;

                        case 4:
                        case 5:
                            this.tiles[row][idx] = -5;
                            break;

                        case 6:
                        case 7:
                            this.tiles[row][idx] = -6;
                            break;

                        case 8:
                        case 9:
                            this.tiles[row][idx] = -7;
                    }
                }
            }
        }
        // Written last, so -8 replaces any earlier code. Example: target (300, 200) writes
        // tiles[6][9], first index from y as in the carving.
        this.tiles[targetY/32][targetX/32] = -8;
        // The field itself is returned, so the caller's array is rewritten by the next generateMap
        // call.
        return this.tiles;


    }

    public int getOffsetX()
    {
        // Shift that brings the start to the middle of the logical view: startX plus this value
        // equals logicalWidth / 2. Example: logicalWidth 240 and startX 100 give 20.
        return -startX + GameConfig.logicalWidth / 2;
    }

    public int getOffsetY()
    {
        // Same for y: startY plus this value equals logicalHeight / 2.
        return -startY + GameConfig.logicalHeight / 2;
    }

    public int getStartX()
    {
        return this.startX;
    }

    public int getStartY()
    {
        return this.startY;
    }


    /**
     * Euclidean length, compared with segmentMaxLength to decide splits; (0, 0) to (3, 4) gives
     * 5.0.
     */
    public double distance(int x1, int y1, int x2, int y2)
    {
        double dx = (double) Math.abs(x1 - x2);
        double dy = (double) Math.abs(y1 - y2);
        return Math.sqrt(dx * dx + dy * dy);
    }

    public int min(int first, int second)
    {
        return first > second ? second : first;
    }


    /**
     * Works on the infinite line through the two points, with lineSlope holding x1 - x2 and dy /
     * lineSlope the slope. Mode 0 returns that slope, mode 1 the y at x = position, and any other
     * mode the x at y = position, from y = slope * x + intercept. Example: (40, 100) and (100,
     * 160) give slope 1 and intercept 60, so mode 2 at 128 returns 68.
     */
    public double lineIntercept(int x1, int y1, int x2, int y2, int position, int mode)
    {
        double lineSlope = (double) (x1 - x2);
        double dy = (double) (y1 - y2);
        if (mode == 0)
        {
            return dy / lineSlope;
        }
        else
        {
            double intercept = (double) y1 - dy / lineSlope * (double) x1;
            if (mode == 1)
            {
                double y2calc = dy / lineSlope * (double) position + intercept;
                // A zero slope returns y1, the y the whole line keeps.
                return dy / lineSlope == 0.0D ? (double) y1 : y2calc;
            }
            else
            {
                double x2calc = ((double) position - intercept) / (dy / lineSlope);
                // When x1 equals x2, slope and intercept are not finite in double arithmetic, so a
                // vertical line returns its constant x1.
                return x1 - x2 != 0 ? x2calc : (double) x1;
            }
        }
    }
}
