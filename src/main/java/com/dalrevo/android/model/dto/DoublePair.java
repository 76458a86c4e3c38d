/*
 * Mutable pair of double values x and y, which are zero when default-constructed.
 */
package com.dalrevo.android.model.dto;

public class DoublePair {
    public double x;
    public double y;

    public DoublePair() {
    }

    public DoublePair(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
