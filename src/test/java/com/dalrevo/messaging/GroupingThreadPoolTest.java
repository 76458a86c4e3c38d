/*
 * Checks that the grouping pool runs one group's tasks one at a time in submission order. A task
 * of another group still runs while that group is blocked. The five looped tasks block on release
 * and add their index to order. The countDown task lets the test confirm progress before the latch
 * is released.
 */
package com.dalrevo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GroupingThreadPoolTest {
    @Test(timeout = 10000)
    public void tasksOfOneGroupRunInOrderWhileOtherGroupsGoOn() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch otherGroupDone = new CountDownLatch(1);
        final List<Integer> order = new ArrayList<>();
        // The group of a task is its class: the lambdas below are of two kinds.
        final GroupingThreadPool pool = new GroupingThreadPool(2, 4, Object::getClass);

        for (int i = 0; i < 5; i++) {
            final int index = i;
            // All five tasks block on release. If the pool ran them in parallel they would all
            // wake together and add in any order. If it held other groups behind them, the wait on
            // otherGroupDone would time out.
            pool.execute(() -> {
                awaitQuietly(release);
                // Guarded because the tasks may run on different pool threads and ArrayList is not
                // thread-safe.
                synchronized (order) {
                    order.add(index);
                }
            });
        }
        pool.execute(otherGroupDone::countDown);

        // The first group is blocked, yet the other group's task runs.
        assertTrue(otherGroupDone.await(5, TimeUnit.SECONDS));
        release.countDown();
        // shutdown still lets the queued tasks of the blocked group finish; awaitTermination waits
        // for them before the order is compared.
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2, 3, 4), order);
    }

    /**
     * Restores the interrupt flag instead of throwing, because a Runnable cannot throw
     * InterruptedException.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
