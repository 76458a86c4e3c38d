package com.dalrevo.android.model.utils;

import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * Formats a duration in seconds as minutes and seconds, e.g. 125 gives "02:05". Minutes are
     * not wrapped at an hour (3725 gives "62:05"); a negative duration counts as 0.
     */
    public static String durationToMmSs(int seconds) {
        final int total = Math.max(seconds, 0);
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }
}
