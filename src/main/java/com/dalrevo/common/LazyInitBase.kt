/*
 * Ensures initAsync runs at most once per object and records the outcome in initState.
 */
package com.dalrevo.common

import java8.util.concurrent.CompletableFuture

abstract class LazyInitBase : LazyInit
{
    final override var initState = LateInitObjectState.Created
        private set

    private val stateLock = Any()

    final override fun initializeAsync(): CompletableFuture<Void>
    {
        // Checking the state and moving to Initializing under one lock lets only the first caller
        // start. Later callers get a failed future.
        synchronized(stateLock) {
            if (initState != LateInitObjectState.Created)
            {
                return CompletableFuture.failedFuture(IllegalStateException("The object already initialized."))
            }

            initState = LateInitObjectState.Initializing
        }

        return initAsync()
            .thenRun { initState = LateInitObjectState.Initialized }
            .exceptionally {
                // Rethrowing keeps the returned future failed instead of turning the error into a
                // normal completion.
                initState = LateInitObjectState.InitializationFailed
                throw it
            }
    }

    protected abstract fun initAsync() : CompletableFuture<Void>
}
