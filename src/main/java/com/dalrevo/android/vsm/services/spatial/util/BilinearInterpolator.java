package com.dalrevo.android.vsm.services.spatial.util;

/**
 * Rough and dirty implementation of Bilinear interpolation.
 * Can be used for downscaling / magnifying 2D matrices.
 */
public class BilinearInterpolator {
    /**
     *
     * @param x - x coordinate of target point
     * @param y - y coordinate of target point
     * @param data - values of the function f(x(i), y(j)) = z(i, j), where (x(i), y(j)) - points we know in advance
     * @param x1 - x coordinate of left border
     * @param y1 - y coordinate of lower border
     * @param x2 - x coordinate of right border
     * @param y2 - y coordinate of higher border
     * @return Approximates the function's value in one external point (x, y).
     */
    public double interpolate(double x, double y, double[] data, double x1, double y1, double x2, double y2) {
        if (data.length < 4) {
            throw new IllegalArgumentException("There should be 4 data points");
        }
        if (x2 < x1 || y2 < y1 || x < x1 || y < y1 || x2 < x || y2 < y) {
            throw new IllegalArgumentException("Constraint violation: (x1 <= x <= x2) and (y1 <= y <= y2)");
        }
        // A zero-width span would make the denominator below zero.
        if (x1 == x2 || y1 == y2) {
            throw new IllegalArgumentException("Constraint violation: (x1 != x2) and (y1 != y2)");
        }
        // Corner order is (x1,y1), (x2,y1), (x1,y2), (x2,y2). Swapping entries mirrors the
        // surface.
        double q11 = data[0];
        double q21 = data[1];
        double q12 = data[2];
        double q22 = data[3];

        // Each corner is weighted by the area of the opposite sub-rectangle. Example: with x=y at
        // the midpoint and corners 0,0,0,4, the result is 1.
        return (q11 * (x2 - x) * (y2 - y) + q21 * (x - x1) * (y2 - y) + q12 * (x2 - x) * (y - y1)
                + q22 * (x - x1) * (y - y1)) / ((x2 - x1) * (y2 - y1));
    }
}
