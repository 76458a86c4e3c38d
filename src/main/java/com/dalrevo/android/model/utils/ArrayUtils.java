package com.dalrevo.android.model.utils;

import java.util.Collection;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * True for a null or empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
