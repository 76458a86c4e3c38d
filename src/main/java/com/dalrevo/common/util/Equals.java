package com.dalrevo.common.util;

/**
 * Null-safe equality for equals implementations.
 */
public final class Equals {
    /**
     * Holds static helpers only, so it has no instances.
     */
    private Equals() {
    }

    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Compares int values directly, without boxing them into Integer objects.
     */
    public static boolean equals(int a, int b) {
        return a == b;
    }
}
