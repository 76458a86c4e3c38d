/*
 * Immutable integer pair, and the constructor does not check that min ≤ max.
 */
package com.dalrevo.android.model.dto;

public final class MinMaxInt {
    public final int min;
    public final int max;

    public MinMaxInt(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
