/*
 * Holds two public int fields with no checks; the no-argument form leaves both at 0.
 */
package com.dalrevo.android.model.dto;

/**
 * Mutable pair of ints.
 */
public class IntPair {
    public int x;
    public int y;

    public IntPair() {
    }

    public IntPair(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
