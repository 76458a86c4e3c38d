package com.dalrevo.android.vsm.services.spatial;

/**
 * Bilinear interpolation.
 *
 * Interpolate Z inside of a 2x2 grid:
 * <pre>
 *                     Zx2y
 *                       *
 *                          Zxy
 * x
 * ^                      *
 * |              *
 * |           Zx1y
 * ----> y   Zx1y1      Zx2y1
 * </pre>
 *
 * Note: point "0,0" is in the top-left of the grid.
 */
public class BilinearInterpolator {

    /**
     * Bilinear interpolation: calculates Z[x, y] for grid at points (x1, y1), (x2, y2).
     *
     * @param x  get this X on target grid
     * @param y  get this Y on target grid
     * @param z  Z values for: x1y1, x2y1, x1y2, x2y2
     * @param x1 first X value on source grid, x1 &lt;= x
     * @param y1 first Y value on source grid, y1 &lt;= y
     * @param x2 second X value on source grid, x2 &gt;= x
     * @param y2 second Y value on source grid, y2 &gt;= y
     * @return interpolated Z value
     */
    public double interpolate(double x, double y, double[] z, double x1, double y1, double x2, double y2) {

        // check params
        if (z.length < 4) {
            // Only the first four values are read; a longer array passes this check with its extra
            // values ignored.
            throw new IllegalArgumentException("There should be 4 data points");
        }

        if (x2 < x1 || y2 < y1
                || x < x1 || y < y1
                || x2 < x || y2 < y) {
            throw new IllegalArgumentException(
                    "Constraint violation: (x1 <= x <= x2) and (y1 <= y <= y2)");
        }

        // Equal bounds would make the divisor below zero, so they are rejected after the range
        // check has passed.
        if (x1 == x2 || y1 == y2) {
            throw new IllegalArgumentException("Constraint violation: (x1 != x2) and (y1 != y2)");
        }

        // calc actual values of a 2x2 matrix
        double Zxy =
                z[0] * (x2 - x) * (y2 - y)
                        + z[1] * (x - x1) * (y2 - y)
                        + z[2] * (x2 - x) * (y - y1)
                        + z[3] * (x - x1) * (y - y1);

        // Normalises the weights, which add up to (x2 - x1) * (y2 - y1); at x = x1, y = y1 the
        // result is exactly z[0].
        Zxy /= (x2 - x1) * (y2 - y1);
        return Zxy;
    }

    /**
     * Bilinear interpolation: calculates Z[x, y] for grid with points (0, 0), (1, 0), (0, 1), (1, 1).
     *
     * @param x X pixel position in 1x1 matrix
     * @param y Y pixel position in 1x1 matrix
     * @param z Z-values on source grid
     * @return interpolated Z value
     */
    public double interpolate(double x, double y, double[] z) {

        // check params
        if (z.length < 4) {
            throw new IllegalArgumentException("There should be 4 data points");
        }

        if (x < 0 || y < 0 || 1 < x || 1 < y) {
            throw new IllegalArgumentException(
                    "Constraint violation: x, y in [0, 1]");
        }

        // calc actual values of a 2x2 matrix
        double Zxy =
                z[0] * (1 - x) * (1 - y)
                        + z[1] * x * (1 - y)
                        + z[2] * (1 - x) * y
                        + z[3] * x * y;
        // No division is needed since the cell side is 1; for x = y = 0.5 the result is the mean
        // of the four values.
        return Zxy;
    }
}
