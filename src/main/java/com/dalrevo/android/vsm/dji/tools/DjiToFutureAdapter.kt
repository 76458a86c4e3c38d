/*
 * Turns callback-based DJI SDK calls into java8 CompletableFuture results and Kotlin suspending
 * functions. Each helper first creates a DjiToFutureEntryPoint, which records the calling thread's
 * stack. It then hands the supplied function a callback object that completes the future or
 * resumes the continuation. Any DJIError goes through asException and is tagged with that entry
 * point, so a failure reported later on an SDK thread still points back to the code that started
 * the call. The KFunction overloads cast the reference to a FunctionN of the matching arity, so
 * the reference must take exactly those arguments, with the callback last.
 */
package com.dalrevo.android.vsm.dji.tools

import com.dalrevo.android.vsm.dji.facade.asException
import com.dalrevo.common.diagnostics.initEntryPoint
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.keysdk.callback.SetCallback
import java8.util.concurrent.CompletableFuture
import kotlin.reflect.KFunction
import com.dalrevo.common.diagnostics.EntryPoint
import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks.CompletionCallback
import dji.common.util.CommonCallbacks.CompletionCallbackWith
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.KFunction1
import kotlin.reflect.KFunction2
import kotlin.reflect.KFunction3

class DjiToFutureAdapter {

    /**
     * Single-method interface, so a lambda or method reference that takes only the SDK callback
     * can be passed, for example obj::someCall from Kotlin or Java.
     */
    fun interface AsyncFunction<T> {
        fun execute(callback: T)
    }

    /**
     * Like AsyncFunction, but the wrapped call takes one value before the callback; used by the
     * overload that also receives that value.
     */
    fun interface AsyncFunction2<T1, T2> {
        fun execute(first: T1, callback: T2)
    }

    companion object {

        /**
         * Named getFuture2 because getFuture(AsyncFunction<CompletionCallbackWith<R>>) erases to
         * the same JVM signature, getFuture(AsyncFunction), and the two could not coexist under
         * one name.
         */
        @Suppress("FunctionName")
        @JvmStatic
        fun getFuture2(f: AsyncFunction<CommonCallbacks.CompletionCallback<DJIError>>): CompletableFuture<Void> {
            // Created before execute runs, so the recorded stack is the caller's, not the thread
            // that later invokes the callback.
            val ep = DjiToFutureEntryPoint()
            val future = CompletableFuture<Void>()
            f.execute {
                // A CompletionCallback reports success as a null error and failure as a non-null
                // DJIError.
                when (it) {
                    null -> {
                        // Void futures can only be completed with null.
                        future.complete(null)
                    }
                    else -> {
                        val exc = asException(it)
                        // The exception carries the entry point, so its diagnostics show where the
                        // request was issued.
                        exc.initEntryPoint(ep)
                        future.completeExceptionally(exc)
                    }
                }
            }
            // The future may still be pending here, or already done if the SDK invoked the
            // callback synchronously; if the callback fires again, complete returns false and the
            // value is ignored.
            return future
        }

        @Suppress("FunctionName")
        @JvmStatic
        fun <R> getFuture(f: AsyncFunction<CommonCallbacks.CompletionCallbackWith<R>>): CompletableFuture<R> {
            // Unlike the Void variants, this future carries the SDK's success result of type R.
            val ep = DjiToFutureEntryPoint()
            val future = CompletableFuture<R>()
            f.execute(object : CommonCallbacks.CompletionCallbackWith<R> {
                override fun onSuccess(result: R) {
                    future.complete(result)
                }

                override fun onFailure(djiError: DJIError) {
                    val exc = asException(djiError)
                    exc.initEntryPoint(ep)
                    future.completeExceptionally(exc)
                }
            })
            return future
        }

        @Suppress("FunctionName", "UNCHECKED_CAST")
        @JvmStatic
        fun <R> getFuture(f: KFunction<Unit>): CompletableFuture<R> {
            val ep = DjiToFutureEntryPoint()
            val future = CompletableFuture<R>()
            // The referenced function takes the callback as its only argument
            (f as Function1<Any?, Unit>).invoke(object : CommonCallbacks.CompletionCallbackWith<R> {
                override fun onSuccess(result: R) {
                    future.complete(result)
                }

                override fun onFailure(djiError: DJIError) {
                    val exc = asException(djiError)
                    exc.initEntryPoint(ep)
                    future.completeExceptionally(exc)
                }
            })
            return future
        }

        /**
         * Separate name for the same erasure reason as getFuture2: its parameter is also
         * AsyncFunction on the JVM.
         */
        @Suppress("FunctionName")
        @JvmStatic
        fun <R1, R2> getFutureTwoParam(f: AsyncFunction<CommonCallbacks.CompletionCallbackWithTwoParam<R1, R2>>): CompletableFuture<Pair<R1, R2>> {
            val ep = DjiToFutureEntryPoint()
            val future = CompletableFuture<Pair<R1, R2>>()
            f.execute(object : CommonCallbacks.CompletionCallbackWithTwoParam<R1, R2> {
                override fun onSuccess(res1: R1, res2: R2) {
                    // Both results are packed into one Pair; for example onSuccess(a, b) completes
                    // the future with (a, b).
                    future.complete(res1 to res2)
                }

                override fun onFailure(djiError: DJIError) {
                    val exc = asException(djiError)
                    exc.initEntryPoint(ep)
                    future.completeExceptionally(exc)
                }
            })
            return future
        }

        /**
         * Can share the name getFuture because AsyncFunction2 and the extra value parameter give
         * it a distinct JVM signature.
         */
        @Suppress("FunctionName")
        @JvmStatic
        fun <T> getFuture(f: AsyncFunction2<T, CommonCallbacks.CompletionCallback<DJIError>>, value: T): CompletableFuture<Void> {
            val ep = DjiToFutureEntryPoint()
            val future = CompletableFuture<Void>()
            // The value is passed through unchanged as the first argument, ahead of the callback.
            f.execute(value) {
                when (it) {
                    null -> {
                        future.complete(null)
                    }
                    else -> {
                        val exc = asException(it)
                        exc.initEntryPoint(ep)
                        future.completeExceptionally(exc)
                    }
                }
            }
            return future
        }

        @Suppress("FunctionName", "UNCHECKED_CAST")
        @JvmStatic
        fun <T> getFuture(f: KFunction<Unit>, value: T): CompletableFuture<Void> {
            val ep = DjiToFutureEntryPoint()
            val future = CompletableFuture<Void>()
            // The referenced function takes the value and then the callback
            (f as Function2<Any?, Any?, Unit>).invoke(value, CommonCallbacks.CompletionCallback<DJIError> {
                when (it) {
                    null -> {
                        future.complete(null)
                    }
                    else -> {
                        val exc = asException(it)
                        exc.initEntryPoint(ep)
                        future.completeExceptionally(exc)
                    }
                }
            })
            return future
        }

        @Suppress("FunctionName", "UNCHECKED_CAST")
        @JvmStatic
        fun <T1,T2> getFuture(f: KFunction<Unit>, first: T1, second:T2): CompletableFuture<Void> {
            val ep = DjiToFutureEntryPoint()
            val future = CompletableFuture<Void>()
            // The referenced function takes both values and then the callback
            (f as Function3<Any?, Any?, Any?, Unit>).invoke(first, second, object : SetCallback {
                override fun onSuccess() {
                    future.complete(null)
                }

                override fun onFailure(djiError: DJIError) {
                    val exc = asException(djiError)
                    exc.initEntryPoint(ep)
                    future.completeExceptionally(exc)
                }
            })
            return future
        }

    }

}

@PublishedApi
internal class DjiToFutureEntryPoint: EntryPoint() {
    /**
     * Captured once, when the object is constructed, so inside the inline helpers it includes the
     * frames of the coroutine that called them.
     */
    private val fullStackTrace: Array<StackTraceElement> = Thread.currentThread().stackTrace
    /**
     * Returns the saved array itself rather than a copy.
     */
    override fun getStackTrace(): Array<StackTraceElement> = fullStackTrace
}

/**
 * Suspends the caller until the SetCallback fires. Because this function and the library
 * suspendCoroutine are both inline, the entry point is built in the caller's frame. A second
 * callback invocation would make resume throw IllegalStateException.
 */
suspend inline fun <
        T1, T2,
> suspendCoroutine(
    f: KFunction3<T1, T2, SetCallback, Unit>,
    p1: T1,
    p2: T2
): Unit = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(p1, p2, object : SetCallback {
        override fun onSuccess() {
            continuation.resume(Unit)
        }

        override fun onFailure(djiError: DJIError) {
            val e = asException(djiError)
                .apply { initEntryPoint(entryPoint) }
            continuation.resumeWithException(e)
        }
    })
}

/**
 * Resumes with Unit on success; the SDK must deliver its result through
 * CompletionCallbackWith<Unit>.
 */
suspend inline fun <TError: DJIError> suspendCoroutineCompletion(
    f: KFunction1<CompletionCallbackWith<Unit>, Unit>,
) = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(object : CompletionCallbackWith<Unit> {
        override fun onSuccess(result: Unit) {
            continuation.resumeWith(Result.success(result))
        }

        override fun onFailure(djiError: DJIError) {
            val e = asException(djiError)
                .apply { initEntryPoint(entryPoint) }
            continuation.resumeWithException(e)
        }
    })
}

/**
 * For waypoint-V2 calls, whose CompletionCallback reports success as a null DJIWaypointV2Error.
 */
suspend inline fun <
        T1,
> suspendCoroutine(
    f: KFunction2<T1, CompletionCallback<DJIWaypointV2Error>, Unit>,
    p0: T1
): Unit = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(p0, object : CompletionCallback<DJIWaypointV2Error> {
        override fun onResult(e: DJIWaypointV2Error?) {
            // Null means success, so the coroutine resumes normally; otherwise the waypoint error
            // is rethrown at the suspension point.
            if (e == null) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(asException(e).apply { initEntryPoint(entryPoint) })
            }
        }
    })
}

/**
 * Same behaviour as the SetCallback overload above, with the function reference placed after the
 * values so callers can pass it as a trailing argument.
 */
suspend inline fun <
        T1,
        T2,
> suspendCoroutine(
    p1: T1,
    p2: T2,
    f: KFunction3<T1, T2, SetCallback, Unit>,
): Unit = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(p1, p2, object : SetCallback {
        override fun onSuccess() {
            continuation.resume(Unit)
        }

        override fun onFailure(djiError: DJIError) {
            val e = asException(djiError)
                .apply { initEntryPoint(entryPoint) }
            continuation.resumeWithException(e)
        }
    })
}

/**
 * Waypoint-V2 variant with the value first and the function reference last.
 */
suspend inline fun <
        T1,
> suspendCoroutine(
    p1: T1,
    f: KFunction2<T1, CompletionCallback<DJIWaypointV2Error>, Unit>,
): Unit = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(p1, object : CompletionCallback<DJIWaypointV2Error> {
        override fun onResult(e: DJIWaypointV2Error?) {
            if (e == null) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(asException(e).apply { initEntryPoint(entryPoint) })
            }
        }
    })
}

/**
 * Same null-means-success handling as the waypoint overloads above, under a name that does not
 * overload suspendCoroutine.
 */
suspend inline fun <
        T1,
> suspendCoroutineCompletion(
    f: KFunction2<T1, CompletionCallback<DJIWaypointV2Error>, Unit>,
    p0: T1
): Unit = suspendCoroutine { continuation ->

    val entryPoint = DjiToFutureEntryPoint()

    f(p0, object : CompletionCallback<DJIWaypointV2Error> {
        override fun onResult(e: DJIWaypointV2Error?) {
            if (e == null) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(asException(e).apply { initEntryPoint(entryPoint) })
            }
        }
    })
}

/**
 * Returns whatever value the SDK passes to onSuccess, so the suspending call evaluates directly to
 * R; failure surfaces as the thrown tagged exception.
 */
suspend inline fun <
        reified R,
> suspendCoroutine(
    f: KFunction1<CompletionCallbackWith<R>, Unit>,

): R = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(object : CompletionCallbackWith<R> {
        override fun onSuccess(result: R) {
            continuation.resumeWith(Result.success(result))
        }

        override fun onFailure(djiError: DJIError) {
            val e = asException(djiError)
                .apply { initEntryPoint(entryPoint) }
            continuation.resumeWithException(e)
        }
    })
}

/**
 * Unlike getFutureTwoParam, this does not build the Pair itself: the wrapped call must already
 * report a Pair<R1, R2> through a single-result callback.
 */
suspend inline fun <
        reified R1,
        reified R2,
> suspendCoroutineTwo(
    f: KFunction1<CompletionCallbackWith<Pair<R1, R2>>, Unit>,
): Pair<R1, R2> = suspendCoroutine { continuation ->

    val entryPoint = DjiToFutureEntryPoint()

    f(object : CompletionCallbackWith<Pair<R1, R2>> {
        override fun onSuccess(result: Pair<R1, R2>) {
            continuation.resumeWith(Result.success(result))
        }

        override fun onFailure(djiError: DJIError) {
            val e = asException(djiError)
                .apply { initEntryPoint(entryPoint) }
            continuation.resumeWithException(e)
        }
    })
}
