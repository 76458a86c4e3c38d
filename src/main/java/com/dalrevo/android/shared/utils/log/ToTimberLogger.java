/*
 * Implements the Logger interface on top of Timber, joining tag and message with a space into a
 * single message at the matching level.
 */
package com.dalrevo.android.shared.utils.log;

import com.dalrevo.android.model.utils.Logger;

import timber.log.Timber;

/**
 * Implementation of {@link Logger} interface with using Timber
 **/

public class ToTimberLogger implements Logger {

    public static final String LOG_LEVEL_USER_PREFERENCE_KEY = "LOG_LEVEL_USER_PREFERENCE_KEY";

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

    @Override
    public void printStackTrace(String tag, final Exception error) {
        if (error != null) {
            // If the exception has no message, string concatenation adds the text "null" after the
            // tag.
            Timber.e(error, tag + " " + error.getMessage());
        } else {
            // A null error gives only a warning, with no stack trace.
            Timber.w("Error is null");
        }
    }

}
