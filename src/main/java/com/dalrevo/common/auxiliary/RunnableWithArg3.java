package com.dalrevo.common.auxiliary;

/**
 * A callback that takes three arguments.
 */
public interface RunnableWithArg3<A, B, C> {
    /**
     * The arguments come in declared order: arg1 is A, arg2 is B, arg3 is C.
     */
    void run(A arg1, B arg2, C arg3);
}
