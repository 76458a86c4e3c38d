package com.dalrevo.common

import com.dalrevo.common.auxiliary.RunnableWithArg
import com.dalrevo.common.diagnostics.initEntryPoint
import java.util.concurrent.CancellationException
import java8.util.concurrent.CompletableFuture
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * Bridges coroutines and callback-style code to java8.util CompletableFuture, so Java callers can
 * wait on them.
 */
class ToFutureAdapter {
    companion object {

        @JvmStatic
        fun <T> Deferred<*>.asFuture(): CompletableFuture<T> {
            val future = CompletableFuture<T>()
            // Cancellation of the coroutine cancels the future; any other failure completes it
            // exceptionally, and success completes it with null, not the deferred's value.
            this.invokeOnCompletion {
                if (it != null) {
                    if (it is CancellationException) {
                        future.cancel(true)
                    } else future.completeExceptionally(it)
                } else future.complete(null)
            }
            return future
        }

        @JvmStatic
        fun <T> Job.asFuture(): CompletableFuture<T> {
            val future = CompletableFuture<T>()
            // Same mapping as for Deferred; a Job has no result, so success always yields null.
            this.invokeOnCompletion {
                if (it != null) {
                    if (it is CancellationException) {
                        future.cancel(true)
                    } else future.completeExceptionally(it)
                } else future.complete(null)
            }
            return future
        }

        @JvmStatic
        @JvmOverloads
        fun <T> getFuture(
            block: suspend () -> T,
            context: CoroutineContext = Dispatchers.Default
        ): CompletableFuture<T> {
            // Captured before the coroutine starts, so its stack shows the caller that requested
            // the future.
            val point = ToFutureAdapterEntryPoint()

            val future = CompletableFuture<T>()
            block.startCoroutine(object : Continuation<T> {
                override val context: CoroutineContext
                    get() = context

                override fun resumeWith(result: Result<T>) {
                    if (result.isSuccess) {
                        future.complete(result.getOrThrow())
                    } else {
                        val e = result.exceptionOrNull()!!
                        try {
                            // Attaches the caller's stack to the failure; an IllegalStateException
                            // here is swallowed so the future still completes exceptionally.
                            initEntryPoint(e, point)
                        } catch (_: IllegalStateException) {
                            // ignored
                        }
                        future.completeExceptionally(e)
                    }
                }
            })

            return future
        }

        @JvmStatic
        fun getFuture(f: RunnableWithArg<RunnableWithArg<Throwable?>?>): CompletableFuture<Void> {
            val point = ToFutureAdapterEntryPoint()

            val future = CompletableFuture<Void>()
            // The callback passed to f must be invoked once, with null for success or the failure
            // to report.
            f.run(RunnableWithArg<Throwable?> { exception ->
                if (exception != null) {
                    try {
                        initEntryPoint(exception, point)
                    } catch (_: IllegalStateException) {
                        // ignored
                    }
                    future.completeExceptionally(exception)
                } else future.complete(null)
            })
            return future
        }

    }
}
