/*
 * Checks two shared helpers. The precondition methods return a valid argument, and throw the
 * standard Java exception for each kind of failed check. The buffered call queue starts a call
 * only after the running one's future completes. While one call runs, a newer waiting call
 * replaces any older waiting one.
 */
package com.dalrevo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import java8.util.concurrent.CompletableFuture;

public class CommonUtilsTest {

    @Test
    public void preconditionsFailWithTheStandardExceptions() {
        assertEquals("a", Preconditions.checkNotNull("a"));
        assertThrows(NullPointerException.class, () -> Preconditions.checkNotNull(null));
        // When a message supplier is given, a null argument gives IllegalStateException instead of
        // NullPointerException, and the supplier's text becomes its message.
        final IllegalStateException state = assertThrows(IllegalStateException.class,
                () -> Preconditions.checkNotNull(null, () -> "service not connected"));
        assertEquals("service not connected", state.getMessage());
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkNotEmpty(""));
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkArgument(false));
        // Index 3 in a size of 3 is one past the last valid index, so the check must fail.
        assertThrows(IndexOutOfBoundsException.class, () -> Preconditions.checkIndex(3, 3));
    }

    @Test
    public void callsWaitForTheRunningOneAndOnlyTheLatestWaitingCallRuns() {
        final List<String> started = new ArrayList<>();
        final CompletableFuture<Void> first = new CompletableFuture<>();
        final AsyncCallBufferedQueue queue = new AsyncCallBufferedQueue();

        // Call 1 starts at once and counts as running until first completes. Calls 2 and 3 then
        // wait, and 3 displaces 2, so 2 never starts.
        queue.enqueueCall(() -> { started.add("1"); return first; });
        queue.enqueueCall(() -> { started.add("2"); return CompletableFuture.completedFuture(null); });
        queue.enqueueCall(() -> { started.add("3"); return CompletableFuture.completedFuture(null); });
        assertEquals(List.of("1"), started);

        // a failed call does not stop the queue
        first.completeExceptionally(new RuntimeException("focus failed"));
        // Call 3 starts on the thread that fails first, before completeExceptionally returns, so
        // the list can be checked right away.
        assertEquals(List.of("1", "3"), started);

        queue.enqueueCall(() -> { started.add("4"); return CompletableFuture.completedFuture(null); });
        // Call 3's future was already complete, so nothing is running and call 4 starts
        // immediately.
        assertEquals(List.of("1", "3", "4"), started);
    }
}
