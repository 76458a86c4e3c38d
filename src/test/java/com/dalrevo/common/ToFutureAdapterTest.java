/*
 * Checks that a future built from a callback-taking operation fails with exactly the throwable the
 * operation passes to its done callback. It also checks that the diagnostics have recorded an
 * entry point for that failure.
 */
package com.dalrevo.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrevo.common.auxiliary.RunnableWithArg;
import com.dalrevo.common.diagnostics.EntryPointKt;

import org.junit.Test;

import java.util.concurrent.ExecutionException;

import java8.util.concurrent.CompletableFuture;

public class ToFutureAdapterTest {

    @Test
    public void callbackFailureFailsTheFutureAndRecordsTheCaller() throws Exception {
        final IllegalStateException failure = new IllegalStateException("no link");
        final CompletableFuture<Void> future = ToFutureAdapter.getFuture(
                (RunnableWithArg<RunnableWithArg<Throwable>>) done -> done.run(failure));

        // If get returned normally, the isCompletedExceptionally assertion after the try still
        // makes the test fail.
        try {
            future.get();
        } catch (ExecutionException e) {
            assertSame(failure, e.getCause());
        }
        assertTrue(future.isCompletedExceptionally());
        assertNotNull(EntryPointKt.getEntryPoint(failure));
    }
}
