package com.dalrevo.android.model.utils;

/**
 * Logging facade for code that must not depend on Android; the app hands in an implementation that
 * writes to Timber.
 */
public interface Logger {
    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

    void printStackTrace(String tag, Exception error);
}
