/*
 * Adapts the program's Logger interface to Timber by prepending the tag and a space to each
 * message and forwarding it at the matching level.
 */
package com.dalrevo.android.shared.utils;

import com.dalrevo.android.model.utils.Logger;

import timber.log.Timber;

public class ToTimberLogger implements Logger {
    public ToTimberLogger() {}

    @Override
    public void d(String tag, String message) {
        Timber.d(tag + " " + message);
    }

    @Override
    public void i(String tag, String message) {
        Timber.i(tag + " " + message);
    }

    @Override
    public void w(String tag, String message) {
        Timber.w(tag + " " + message);
    }

    @Override
    public void e(String tag, String message) {
        Timber.e(tag + " " + message);
    }

    /**
     * A null exception is logged as a warning instead of an error, so a stack trace is logged only
     * for a real exception.
     */
    @Override
    public void printStackTrace(String tag, Exception ex) {
        if (ex != null) {
            Timber.e(ex, tag + " " + ex.getMessage());
        } else {
            Timber.w("Error is null");
        }
    }
}
