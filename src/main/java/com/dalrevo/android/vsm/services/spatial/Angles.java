package com.dalrevo.android.vsm.services.spatial;

public final class Angles {

    public static final double TWO_PI = 2 * Math.PI;

    private Angles() {
    }

    /**
     * The method preserves the sign of the divisor, unlike the {@code %} operator.
     *
     * @param n angle
     * @param y argument
     * @return modulo value [0 .. y)
     */
    public static double mod(double n, double y) {
        // A zero divisor would give NaN from the floor division, so the angle is returned
        // unchanged instead.
        if (y == 0)
            return n;
        // Floored division makes the result take the divisor's sign, e.g. mod(-1, 2Pi) gives about
        // 5.28 where -1 % 2Pi gives -1.
        return n - y * Math.floor(n / y);
    }

    /**
     * @param angleRad angle, rad
     * @return angle in range -Pi..Pi
     */
    public static double wrapToPi(double angleRad) {
        // Shifting by Pi before the modulo and back after maps the input to [-Pi, Pi); for example
        // 3Pi/2 becomes -Pi/2.
        return mod(angleRad + Math.PI, TWO_PI) - Math.PI;
    }

    /**
     * @param angleRad angle, rad
     * @return angle in range 0..2Pi
     */
    public static double wrapTo2Pi(double angleRad) {
        return mod(angleRad, TWO_PI);
    }

    /**
     * Check if c is between a and b
     * @param a angle, rad
     * @param b angle, rad
     * @param c angle, rad
     * @param inclusive Whether the result should include a and b edges
     * @return {@code true} if c is between a and b, {@code false} otherwise.
     */
    public static boolean isBetween(double a, double b, double c, boolean inclusive) {
        // normalize all angles to [0, 2 * PI)
        a = wrapTo2Pi(a);
        b = wrapTo2Pi(b);
        c = wrapTo2Pi(c);

        // When a < b the arc from a to b does not cross zero, so a plain range test is enough.
        if (a < b) {
            if (inclusive) {
                return a <= c && c <= b;
            } else {
                return a < c && c < b;
            }
        } else if (a > b) {
            if (c < a) {
                c += TWO_PI;
            }
            if (inclusive) {
                return a <= c && c <= b + TWO_PI;
            } else {
                return a < c && c < b + TWO_PI;
            }
        } else if (a == b) {
            // Equal ends leave an empty arc, which holds only c itself, and only when the edges
            // count.
            return inclusive && a == c;
        }

        return false;
    }

    /**
     * Check if c is (inclusively) between a and b
     *
     * @param a angle, rad
     * @param b angle, rad
     * @param c angle, rad
     * @return {@code true} if c is between a and b, {@code false} otherwise.
     */
    public static boolean isBetween(double a, double b, double c) {
        return isBetween(a, b, c, true);
    }

}
