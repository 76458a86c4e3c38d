package com.dalrevo.android.vsm.services.spatial.util;

/**
 * Angle utilities.
 */
public final class Angles {
    public static final double TWO_PI = Math.PI * 2.0;

    private Angles() {
    }

    /**
     * Compute modulus, not remainder.
     * Same as python's modulo operation.
     */
    public static double mod(double x, double y) {
        if (y == 0.0) {
            return x;
        }
        // Floor-based, so the result takes the sign of y: mod(-1, 3) is 2, whereas -1 % 3 is -1.
        return x - y * Math.floor(x / y);
    }

    /**
     * Wrap x to the interval [-pi, pi)
     *
     * @param angle input angle in radians
     * @return input angle wrapped to [-pi, pi)
     */
    public static double wrapToPi(double angle) {
        // Example: 3π/2 becomes mod(5π/2, 2π) - π, which is -π/2. An input of π maps to -π.
        return mod(angle + Math.PI, TWO_PI) - Math.PI;
    }
}
