package com.dalrevo.android.model.utils.threads;

import com.dalrevo.android.model.utils.Logger;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import timber.log.Timber;

/**
 * Scheduled executor that reports the failures of its tasks, which a plain executor keeps in
 * the task's future where nobody may look. A failed periodic task is not run again.
 */
public class MyScheduledExecutorService extends ScheduledThreadPoolExecutor {
    private final Logger logger;
    private final String tag;

    /**
     * Failures go to the logger, or to Timber when it is null, tagged with the owner's name.
     */
    public MyScheduledExecutorService(int corePoolSize, ThreadFactory threadFactory, Logger logger, String tag) {
        super(corePoolSize, threadFactory);
        this.logger = logger;
        this.tag = tag;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        Throwable failure = t;
        // Only a periodic task that failed, or a one-shot task, is done here.
        if (failure == null && r instanceof Future<?> && ((Future<?>) r).isDone()) {
            // Tasks from schedule or submit keep their exception in the future, so t is null for
            // them and get() reads it. The isDone check keeps get() from blocking on a periodic
            // task that is still scheduled.
            try {
                ((Future<?>) r).get();
            } catch (CancellationException e) {
                // cancelled on purpose
            } catch (ExecutionException e) {
                failure = e.getCause();
            } catch (InterruptedException e) {
                // Throwing InterruptedException cleared the flag, so it is set again.
                Thread.currentThread().interrupt();
            }
        }
        if (failure == null) {
            return;
        }
        if (logger != null) {
            // Logger takes an Exception, so an Error is wrapped.
            logger.printStackTrace(tag, failure instanceof Exception
                    ? (Exception) failure
                    : new RuntimeException(failure));
        } else {
            Timber.e(failure, "%s: task failed", tag);
        }
    }
}
