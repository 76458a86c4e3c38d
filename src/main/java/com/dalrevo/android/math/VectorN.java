package com.dalrevo.android.math;

import com.dalrevo.common.Preconditions;

import java.util.Arrays;

public class VectorN {

    private Double cachedLength = null;

    private final double[] values;
    private final int n;

    /**
     * Creates vector n with specified size. All components are equals zero.
     * @param n size of vector. Should be greater than zero.
     */
    public VectorN(int n) {
        Preconditions.checkArgument(n > 0);
        this.values = new double[n];
        this.n = n;
    }

    /**
     * Creates new vector n. Size of vector will be equal to the number of values in input parameter.
     * @param values list of components (first, second, third)
     */
    public VectorN(double... values) {
        Preconditions.checkNotNull(values);
        // An empty argument list gives a size-zero vector, which the int constructor rejects.
        this.n = values.length;
        // Copies the input so later changes to the caller's array cannot alter this vector or its
        // cached length.
        this.values = Arrays.copyOf(values, values.length);
    }

    /**
     * Returns size of vector.
     * @return size of vector
     */
    public int getSize() {
        return n;
    }

    /**
     * Returns vector component by input index.
     * @param index of component. Should be not less than zero and less than n.
     * @return component value
     */
    public double getComponent(int index) {
        Preconditions.checkIndex(index, n);
        return values[index];
    }

    /**
     * This method is equivalent for getComponent(0).
     * @see VectorN#getComponent(int)
     */
    public double x() {
        return getComponent(0);
    }

    /**
     * This method is equivalent for getComponent(1).
     * @see VectorN#getComponent(int)
     */
    public double y() {
        return getComponent(1);
    }

    /**
     * This method is equivalent for getComponent(2).
     * @see VectorN#getComponent(int)
     */
    public double z() {
        return getComponent(2);
    }

    /**
     * Returns vector with inverted values.
     * @return always new non-null object
     */
    public VectorN negate() {
        VectorN negated = new VectorN(n);
        for (int i = 0; i < n; i++) {
            negated.values[i] = -values[i];
        }
        return negated;
    }

    /**
     * Returns sum of two VectorNs.
     * @param vector the other vector to add
     * @return new instance of VectorN
     */
    public VectorN add(VectorN vector) {
        // Only this.n is checked implicitly: a longer argument is truncated, a shorter one throws
        // ArrayIndexOutOfBoundsException, and null throws NullPointerException.
        VectorN sum = new VectorN(n);
        for (int i = 0; i < n; i++) {
            sum.values[i] = this.values[i] + vector.values[i];
        }
        return sum;
    }

    /**
     * Returns vector length. Cached.
     * @return length of vector
     */
    public double getLength() {

        // The cache is safe only because values never change after construction; every operation
        // returns a new vector instead of mutating this one.
        if (cachedLength != null) {
            return cachedLength;
        }

        double sum = 0;
        for (int i = 0; i < n; i++) {
            // Squares can overflow to infinity for components above about 1e154, making the length
            // infinite.
            sum += values[i] * values[i];
        }
        cachedLength = Math.sqrt(sum);
        return cachedLength;
    }

    public double getAngle(VectorN vector) {
        // Yields NaN when either length is zero, and can yield NaN when rounding pushes the cosine
        // slightly beyond [-1, 1]; the result is in radians within [0, pi].
        return Math.acos(scalarProduct(vector) / (getLength() * vector.getLength()));
    }

    public double scalarProduct(VectorN vector) {
        Preconditions.checkNotNull(vector);
        Preconditions.checkArgument(vector.n == n);
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += values[i] * vector.values[i];
        }
        return sum;
    }

    /**
     * Returns Vector's crossProduct
     * @return new vector holding the cross product
     */
    public VectorN crossProduct(VectorN vector) {
        // Checking both sizes means only 3-by-3 products pass; e.g. (1;0;0) x (0;1;0) = (0;0;1).
        Preconditions.checkArgument(vector.n == 3);
        Preconditions.checkArgument(vector.n == n);

        VectorN product = new VectorN(n);
        product.values[0] = values[1] * vector.values[2] - values[2] * vector.values[1];
        product.values[1] = values[2] * vector.values[0] - values[0] * vector.values[2];
        product.values[2] = values[0] * vector.values[1] - values[1] * vector.values[0];
        return product;
    }

    /**
     * Rotates current vector on a angle in plane x-y
     *
     * @see Math#cos(double)
     * @see Math#sin(double)
     *
     * @param angle in radians
     * @return new rotated vector
     */
    public VectorN rotate(double angle){
        // Needs at least two components; any z or higher components are dropped, so the result is
        // always two-dimensional. Rotation is counterclockwise: (1;0) by pi/2 gives about (0;1).
        double x = x();
        double y = y();

        double rotatedX = x * Math.cos(angle) - y * Math.sin(angle);
        double rotatedY = x * Math.sin(angle) + y * Math.cos(angle);

        return new VectorN(rotatedX, rotatedY);
    }

    /**
     * Distance to another vector in plane x-y.
     * @param vector to find the distance
     * @return distance in double
     */
    public double distanceTo(VectorN vector) {
        Preconditions.checkNotNull(vector);
        // Ignores components beyond y, so (0;0;0) and (3;4;12) are 5 apart.
        return Math.sqrt(Math.pow(vector.x() - x(), 2) + Math.pow(vector.y() - y(), 2));
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder("(");
        for (int i = 0; i < n; i++) {
            str.append(values[i]);
            // Components are separated by semicolons, e.g. "(1.0;2.0)".
            if (i != n -1) {
                str.append(";");
            }
        }
        str.append(")");
        return str.toString();
    }
}
