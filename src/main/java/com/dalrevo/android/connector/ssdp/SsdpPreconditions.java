/*
 * Small argument checks that throw NullPointerException or IllegalArgumentException, using a
 * default message when none is given.
 */
package com.dalrevo.android.connector.ssdp;

import java.util.Objects;

public final class SsdpPreconditions {

    private SsdpPreconditions() {}

    public static void checkNotNull(Object reference) {
        Objects.requireNonNull(reference, "Object reference is null");
    }

    public static void checkArgument(boolean expression) {
        checkArgument(expression, null);
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression)
            throw new IllegalArgumentException(message != null ?
                    message :
                    "Invalid argument value");
    }
}
