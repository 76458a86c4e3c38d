/*
 * Exposes a success handler taking a String and an error handler taking a Throwable.
 */
package com.dalrevo.android.vsm.abstraction.command;

import com.dalrevo.common.auxiliary.RunnableWithArg;

public interface CommandExecutionContext {
    RunnableWithArg<String> getSuccessHandler();

    RunnableWithArg<Throwable> getErrorHandler();
}
