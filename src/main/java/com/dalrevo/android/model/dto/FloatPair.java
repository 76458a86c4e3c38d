/*
 * Mutable pair of float values x and y, which default to zero.
 */
package com.dalrevo.android.model.dto;

public class FloatPair {
    public float x;
    public float y;

    public FloatPair() {
    }

    public FloatPair(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
