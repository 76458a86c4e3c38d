package com.dalrevo.android.model.utils;

/**
 * Logging sink with a tag per message, for code that does not log through Timber directly.
 */
public interface Logger {
    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

    /**
     * MyScheduledExecutorService sends task failures here and wraps a non-Exception throwable in a
     * RuntimeException.
     */
    void printStackTrace(String tag, Exception error);
}
