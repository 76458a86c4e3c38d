/*
 * Addresses a tile in a square quadtree pyramid where level n has 2^n tiles per side. The
 * constructor rejects any level or coordinate outside range, and `of()` maps unit-square
 * coordinates to the tile containing them.
 */
package com.dalrevo.android.vsm.services.spatial.v2;

import com.dalrevo.common.Preconditions;

public class TileIndex {

    /**
     * Level 30 gives 1 << 30, while level 31 would shift into the int sign bit and give a negative
     * size.
     */
    public final static int MAX_LEVEL = 30;

    private final int level;
    private final int x;
    private final int y;

    public TileIndex(int level, int x, int y) {
        Preconditions.checkArgument(level >= 0 && level <= MAX_LEVEL);
        this.level = level;

        int size = levelSize(level);
        Preconditions.checkArgument(x >= 0 && x < size);
        this.x = x;

        Preconditions.checkArgument(y >= 0 && y < size);
        this.y = y;
    }

    public int level() {
        return level;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public static int levelSize(int level) {
        Preconditions.checkArgument(level >= 0);
        Preconditions.checkArgument(level <= MAX_LEVEL);
        return 1 << level;
    }

    /**
     * At level 3, u = 0.7 gives floor(5.6) = 5. A u of 1.0 would give 8, which the constructor
     * rejects.
     */
    public static TileIndex of(int level, double u, double v) {
        double tileCount = levelSize(level);

        int x = (int) Math.floor(u * tileCount);
        int y = (int) Math.floor(v * tileCount);
        return new TileIndex(level, x, y);
    }
}
