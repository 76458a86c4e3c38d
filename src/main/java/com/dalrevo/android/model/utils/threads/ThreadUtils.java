package com.dalrevo.android.model.utils.threads;

import com.dalrevo.android.model.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtils {
    /**
     * All executors share this counter, so thread names are unique in the process, e.g.
     * "VehicleModel-1".
     */
    private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();

    private ThreadUtils() {
    }

    /**
     * One daemon worker thread named after the owner class; task failures are reported through
     * the logger (Timber when null).
     */
    public static MyScheduledExecutorService newSingleThreadScheduledExecutor(Logger logger, Class<?> owner) {
        final String name = owner.getSimpleName();
        return new MyScheduledExecutorService(1, runnable -> {
            final Thread thread = new Thread(runnable, name + "-" + THREAD_NUMBER.incrementAndGet());
            // Daemon threads do not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }, logger, name);
    }
}
