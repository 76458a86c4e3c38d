package com.dalrevo.messaging;

/**
 * Names the group of a task for {@link GroupingThreadPool}.
 */
public interface TaskMapper {
    /**
     * Returns the group key of the task; tasks with equal keys run one after another in the order
     * they were submitted. Null puts the task in no group.
     */
    Object getGroup(Runnable task);
}
