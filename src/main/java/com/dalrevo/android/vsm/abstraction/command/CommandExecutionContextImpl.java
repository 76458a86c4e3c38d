/*
 * Keeps the two handlers passed at construction in final fields and returns them unchanged.
 */
package com.dalrevo.android.vsm.abstraction.command;

import com.dalrevo.common.auxiliary.RunnableWithArg;

public class CommandExecutionContextImpl implements CommandExecutionContext {

    private final RunnableWithArg<Throwable> onErrorHandler;
    private final RunnableWithArg<String> onSuccessHandler;

    /**
     * Takes the error handler first and the success handler second, the reverse of the interface's
     * getter order.
     */
    public CommandExecutionContextImpl(RunnableWithArg<Throwable> onErrorHandler,
                                       RunnableWithArg<String> onSuccessHandler) {
        this.onErrorHandler = onErrorHandler;
        this.onSuccessHandler = onSuccessHandler;
    }

    @Override
    public RunnableWithArg<String> getSuccessHandler() {
        return onSuccessHandler;
    }

    @Override
    public RunnableWithArg<Throwable> getErrorHandler() {
        return onErrorHandler;
    }

}
