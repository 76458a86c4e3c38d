package com.dalrevo.android.model.utils;

import com.dalrevo.android.vsm.dji.BuildConfig;

import java.util.Locale;

import timber.log.Timber;

/**
 * Application-wide debug switches and the reports for code paths that should never be reached.
 * In debug builds such a report throws, so the mistake shows at once; in release builds it is
 * logged and the caller goes on.
 */
public final class AppUtils {

    /**
     * Number formatting that does not depend on the device locale.
     */
    public static final Locale LOCALE = Locale.US;

    /**
     * Follows the build type.
     */
    public static final boolean debug = BuildConfig.DEBUG;

    /**
     * Debug features a user may see; set by the application at start.
     */
    public static volatile boolean publicDebug = debug;

    private AppUtils() {
    }

    /**
     * A switch met a value it has no case for.
     */
    public static void unhandledSwitch(String value) {
        report("Unhandled switch value: " + value);
    }

    /**
     * A method that this class does not support was called.
     */
    public static void forbiddenMethod(String message) {
        report("Forbidden method: " + message);
    }

    /**
     * The host activity lacks an interface that its fragment needs.
     */
    public static void activityMustImplement(Class<?> activityClass, Class<?> requiredInterface) {
        report(String.format(LOCALE, "Activity %s must implement %s",
                activityClass.getName(), requiredInterface.getName()));
    }

    /**
     * An unrecoverable state: throws in every build.
     */
    public static void crashApplication(String message) {
        Timber.e("Crash: %s", message);
        throw new IllegalStateException(message);
    }

    private static void report(String message) {
        if (debug) {
            throw new IllegalStateException(message);
        }
        Timber.e(new IllegalStateException(message), "%s", message);
    }
}
