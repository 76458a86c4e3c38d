/*
 * Holds a null-safe check that treats null and empty strings alike.
 */
package com.dalrevo.common.util;

public final class Strings {
    private Strings() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
