package com.dalrevo.messaging;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * A thread pool that runs the tasks of one group (as named by the {@link TaskMapper}) one at a
 * time, in submission order, and tasks of different groups in parallel. It keeps minThreads
 * threads and grows to maxThreads; when all are busy the submitting thread runs the task itself.
 */
public class GroupingThreadPool extends AbstractExecutorService {
    private static final long KEEP_ALIVE_SECONDS = 60;

    private final ThreadPoolExecutor executor;
    private final TaskMapper taskMapper;
    /**
     * Waiting tasks of the groups that have a task running; a group is absent when idle.
     */
    private final Map<Object, Queue<Runnable>> pendingByGroup = new HashMap<>();

    public GroupingThreadPool(int minThreads, int maxThreads, TaskMapper taskMapper) {
        // A SynchronousQueue holds no tasks, so once maxThreads threads are busy, CallerRunsPolicy
        // has the submitting thread run the task, including a whole group loop.
        this.executor = new ThreadPoolExecutor(minThreads, maxThreads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new SynchronousQueue<>(), new ThreadPoolExecutor.CallerRunsPolicy());
        this.taskMapper = taskMapper;
    }

    @Override
    public void execute(Runnable command) {
        // With no mapper or a null group, the task runs with no ordering against other tasks.
        final Object group = taskMapper == null ? null : taskMapper.getGroup(command);
        if (group == null) {
            executor.execute(command);
            return;
        }
        // Groups are HashMap keys, so group objects need consistent equals and hashCode.
        synchronized (pendingByGroup) {
            final Queue<Runnable> pending = pendingByGroup.get(group);
            if (pending != null) {
                // A task of the group is running; its runner takes this one afterwards.
                pending.add(command);
                return;
            }
            // The empty queue marks the group busy; the runner started below owns the entry until
            // it removes it.
            pendingByGroup.put(group, new ArrayDeque<>());
        }
        // Submitted outside the lock, so a caller-run group does not hold the lock while its tasks
        // run.
        executor.execute(() -> runGroup(group, command));
    }

    private void runGroup(Object group, Runnable first) {
        Runnable task = first;
        while (task != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                // A failing task must not stop the rest of its group.
                Timber.e(e, "Task of group %s failed", group);
            }
            synchronized (pendingByGroup) {
                // The entry is always present here, since only this runner removes it. Polling and
                // removing under one lock keeps a task added meanwhile from being lost.
                task = pendingByGroup.get(group).poll();
                if (task == null) {
                    pendingByGroup.remove(group);
                }
            }
        }
    }

    @Override
    public void shutdown() {
        executor.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }
}
