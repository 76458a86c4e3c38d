/*
 * Checks that an exception thrown by a task submitted to the single-thread executor from
 * ThreadUtils reaches the given Logger's printStackTrace. The report is tagged with the simple
 * name of the owner class. It arrives on the worker thread, so a latch lets the test thread wait
 * for it.
 */
package com.dalrevo.android.model.utils.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevo.android.model.utils.Logger;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MyScheduledExecutorServiceTest {

    @Test
    public void aFailingTaskIsReportedToTheLoggerWithTheOwnerName() throws Exception {
        final CountDownLatch reported = new CountDownLatch(1);
        // Index 0 receives the tag and index 1 the exception message. The worker thread writes
        // them and the test reads them only after the latch opens.
        final String[] seen = new String[2];
        final Logger logger = new Logger() {
            public void d(String tag, String message) { }
            public void i(String tag, String message) { }
            public void w(String tag, String message) { }
            public void e(String tag, String message) { }
            public void printStackTrace(String tag, Exception error) {
                seen[0] = tag;
                seen[1] = error.getMessage();
                reported.countDown();
            }
        };
        final MyScheduledExecutorService worker =
                ThreadUtils.newSingleThreadScheduledExecutor(logger, MyScheduledExecutorServiceTest.class);
        worker.submit(() -> {
            throw new IllegalStateException("boom");
        });
        // Waits at most five seconds. A false result means no report arrived, and the test fails
        // instead of hanging.
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        // The tag is the class's simple name, without its package.
        assertEquals("MyScheduledExecutorServiceTest", seen[0]);
        assertEquals("boom", seen[1]);
        // shutdownNow ends the worker thread so it does not outlive the test.
        worker.shutdownNow();
    }
}
