/*
 * Bridges kotlinx coroutines and java8 backport CompletableFuture in both directions. The
 * companion turns a Job or Deferred, a suspend block or a callback-taking function into a
 * CompletableFuture, while the top-level await and suspendCoroutine overloads suspend a coroutine
 * until a future or a success/error callback pair fires. Each path that starts work first builds a
 * ToFutureAdapterEntryPoint and attaches it to any failure through initEntryPoint, so an error
 * raised later on another thread still carries the caller's stack.
 */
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
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.KFunction2
import kotlin.reflect.KFunction3
import kotlin.reflect.KFunction4

class ToFutureAdapter {
    companion object {

        /**
         * Completion maps three ways: no cause completes the future with null, a
         * CancellationException cancels it, and any other cause completes it exceptionally.
         */
        @JvmStatic
        fun <T> Deferred<*>.asFuture(): CompletableFuture<T> {
            val future = CompletableFuture<T>()
            this.invokeOnCompletion {
                if (it != null) {
                    if (it is CancellationException) {
                        future.cancel(true)
                    } else future.completeExceptionally(it)
                } else future.complete(null)
            }
            return future
        }

        /**
         * Same completion mapping as the Deferred variant.
         */
        @JvmStatic
        fun <T> Job.asFuture(): CompletableFuture<T> {
            val future = CompletableFuture<T>()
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
            // Built before the coroutine starts so its captured stack trace holds the calling
            // thread's frames, not those of the thread that later fails.
            val point = ToFutureAdapterEntryPoint()

            val future = CompletableFuture<T>()
            block.startCoroutine(object : Continuation<T> {
                override val context: CoroutineContext
                    get() = context

                // Runs once, when the block returns or throws; on success the future is completed
                // with the returned value.
                override fun resumeWith(result: Result<T>) {
                    if (result.isSuccess) {
                        future.complete(result.getOrThrow())
                    } else {
                        val e = result.exceptionOrNull()!!
                        try {
                            // A throwable that rejects the entry point with IllegalStateException
                            // still fails the future unchanged.
                            e.initEntryPoint(point)
                        } catch (_: IllegalStateException) {
                            // ignored
                        }
                        future.completeExceptionally(e)
                    }
                }
            })

            return future
        }

        /**
         * Hands f a completion callback: null completes the Void future normally, and a throwable
         * completes it exceptionally after being tagged with the entry point. The future is
         * returned as soon as f.run returns, whether f calls back then or later.
         */
        @JvmStatic
        fun getFuture(f: RunnableWithArg<RunnableWithArg<Throwable?>?>): CompletableFuture<Void> {
            val point = ToFutureAdapterEntryPoint()

            val future = CompletableFuture<Void>()
            f.run(RunnableWithArg<Throwable?> { exception ->
                if (exception != null) {
                    try {
                        exception.initEntryPoint(point)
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

// Adapts futures and callback-based functions to kotlin coroutines.

suspend fun <T> CompletableFuture<T>.await(): T = suspendCoroutine { cont ->
    whenComplete { result, exception ->
        if (exception == null) {
            cont.resume(result)
        } else {
            // The exception goes through ExceptionWrapper's unwrapCompletion before being thrown
            // into the suspended coroutine.
            cont.resumeWithException(with(ExceptionWrapper) { exception.unwrapCompletion() })
        }
    }
}

/**
 * Suspends until f calls one of its two callbacks; a null error becomes Exception("Unknown
 * error.") so the caller still fails. Because the function is inline, the entry point built below
 * records the caller's own frames.
 */
suspend inline fun <reified R, reified E : Throwable>
        suspendCoroutine(f: KFunction2<RunnableWithArg<R>, RunnableWithArg<Throwable?>, Unit>): R {
    val entryPoint = ToFutureAdapterEntryPoint()
    return suspendCoroutine { cont ->
        val onSuccess: (R) -> Unit = { result -> cont.resume(result) }
        val onError: (Throwable?) -> Unit = { result ->
            if (result != null) {
                try {
                    result.initEntryPoint(entryPoint)
                } catch (e: IllegalStateException) {
                    // nop
                }
                cont.resumeWithException(result)
            } else {
                cont.resumeWithException(Exception("Unknown error."))
            }
        }

        // f must call exactly one callback, once; a second call would resume the continuation
        // again, which the coroutine library rejects with IllegalStateException.
        f(RunnableWithArg(onSuccess), RunnableWithArg(onError))
    }
}

/**
 * Like the two-callback overload with one extra argument passed to f, except that a null error
 * resumes the caller with null instead of failing.
 */
suspend inline fun <reified R, reified E : Throwable, reified T1>
        suspendCoroutine(f: KFunction3<RunnableWithArg<R>, RunnableWithArg<Throwable?>, T1, Unit>, param: T1): R {
    val entryPoint = ToFutureAdapterEntryPoint()
    return suspendCoroutine { cont ->
        val onSuccess: (R) -> Unit = { result -> cont.resume(result) }
        val onError: (Throwable?) -> Unit = { result ->
            if (result != null) {
                try {
                    result.initEntryPoint(entryPoint)
                } catch (e: IllegalStateException) {
                    // nop
                }
                cont.resumeWithException(result)
            } else {
                // No error reported: complete with a null result
                @Suppress("UNCHECKED_CAST")
                (cont as Continuation<Any?>).resume(null)
            }
        }

        f(RunnableWithArg(onSuccess), RunnableWithArg(onError), param)
    }
}

/**
 * Two-argument form of the previous overload; param1 and param2 reach f in order after the two
 * callbacks.
 */
suspend inline fun <reified R, reified E : Throwable, reified T1, reified T2>
        suspendCoroutine(f: KFunction4<RunnableWithArg<R>, RunnableWithArg<Throwable?>, T1, T2, Unit>,
                         param1: T1, param2: T2): R {
    val entryPoint = ToFutureAdapterEntryPoint()
    return suspendCoroutine { cont ->
        val onSuccess: (R) -> Unit = { result -> cont.resume(result) }
        val onError: (Throwable?) -> Unit = { result ->
            if (result != null) {
                try {
                    result.initEntryPoint(entryPoint)
                } catch (e: IllegalStateException) {
                    // nop
                }
                cont.resumeWithException(result)
            } else {
                // No error reported: complete with a null result
                @Suppress("UNCHECKED_CAST")
                (cont as Continuation<Any?>).resume(null)
            }
        }

        f(RunnableWithArg(onSuccess), RunnableWithArg(onError), param1, param2)
    }
}
