package com.dalrevo.common.auxiliary;

/**
 * A callback that takes one argument; used for success and error handlers and event listeners.
 */
public interface RunnableWithArg<T> {
    /**
     * Has one abstract method, so a lambda or method reference can implement it.
     */
    void run(T arg);
}
