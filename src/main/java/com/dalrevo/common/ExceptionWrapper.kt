/*
 * Wraps throwables in CompletionException for future chains and unwraps them again.
 */
package com.dalrevo.common

import java8.util.concurrent.CompletionException
import kotlin.jvm.JvmStatic

object ExceptionWrapper {
    /**
     * Returns an existing CompletionException unchanged, so wrapping twice never nests.
     */
    @JvmStatic
    fun wrapWithCompletionException(e: Throwable): CompletionException = e as? CompletionException
        ?: CompletionException(e)

    // Unwraps exception from completion future.
    @JvmStatic
    fun Throwable.unwrapCompletion(): Throwable {
        var curThrowable: Throwable = this
        if (curThrowable is CompletionException) {
            // Removes only one layer. A CompletionException with a null cause is returned as
            // itself.
            curThrowable = curThrowable.cause ?: curThrowable
        }
        return curThrowable
    }
}
