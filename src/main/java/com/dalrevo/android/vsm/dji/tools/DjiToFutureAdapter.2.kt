package com.dalrevo.android.vsm.dji.tools

import com.dalrevo.android.vsm.dji.facade.asException
import com.dalrevo.common.diagnostics.EntryPoint
import com.dalrevo.common.diagnostics.initEntryPoint
import dji.common.error.DJIError
import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks.CompletionCallback
import dji.common.util.CommonCallbacks.CompletionCallbackWith
import dji.keysdk.callback.SetCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.KFunction1
import kotlin.reflect.KFunction2
import kotlin.reflect.KFunction3

@PublishedApi
internal class DjiToFutureEntryPoint: EntryPoint

suspend inline fun <
        T1, T2,
> suspendCoroutine(
    crossinline f: KFunction3<T1, T2, SetCallback, Unit>,
    p1: T1,
    p2: T2
): Unit = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    // The entry point is built before f runs, on the caller's thread. Because these functions are
    // inline, that is the caller's own frame. Failures attach it to the exception raised later
    // from the callback.
    f(p1, p2, object : SetCallback {
        override fun onSuccess() {
            // Each continuation may be resumed only once. A second onSuccess or onFailure call
            // would make resume throw IllegalStateException.
            continuation.resume(Unit)
        }

        override fun onFailure(djiError: DJIError) {
            val e = djiError.asException()
                .initEntryPoint(entryPoint)
            continuation.resumeWithException(e)
        }
    })
}

/**
 * TError appears in no parameter, so callers must name it explicitly. It only selects the
 * exception type built from the DJIError.
 */
suspend inline fun <TError: DJIError> suspendCoroutineCompletion(
    crossinline f: KFunction1<CompletionCallbackWith<Unit>, Unit>,
) = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(object : CompletionCallbackWith<Unit> {
        override fun onSuccess(result: Unit) {
            continuation.resumeWith(Result.success(result))
        }

        override fun onFailure(djiError: DJIError) {
            val e = djiError.asException<TError>()
                .initEntryPoint(entryPoint)
            continuation.resumeWithException(e)
        }
    })
}

/**
 * Behaves like the overload that takes p1 first; only the argument order differs.
 */
suspend inline fun <
        T1,
> suspendCoroutine(
    crossinline f: KFunction2<T1, CompletionCallback<DJIWaypointV2Error>, Unit>,
    p0: T1
): Unit = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(p0, object : CompletionCallback<DJIWaypointV2Error> {
        override fun onResult(e: DJIWaypointV2Error?) {
            // A null error is the only success signal this callback gives.
            if (e == null) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(e.asException().initEntryPoint(entryPoint))
            }
        }
    })
}

/**
 * Behaves like the overload that takes f first; only the argument order differs.
 */
suspend inline fun <
        T1,
        T2,
> suspendCoroutine(
    p1: T1,
    p2: T2,
    crossinline f: KFunction3<T1, T2, SetCallback, Unit>,
): Unit = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(p1, p2, object : SetCallback {
        override fun onSuccess() {
            continuation.resume(Unit)
        }

        override fun onFailure(djiError: DJIError) {
            val e = djiError.asException()
                .initEntryPoint(entryPoint)
            continuation.resumeWithException(e)
        }
    })
}

suspend inline fun <
        T1,
> suspendCoroutine(
    p1: T1,
    crossinline f: KFunction2<T1, CompletionCallback<DJIWaypointV2Error>, Unit>,
): Unit = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(p1, object : CompletionCallback<DJIWaypointV2Error> {
        override fun onResult(e: DJIWaypointV2Error?) {
            if (e == null) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(e.asException().initEntryPoint(entryPoint))
            }
        }
    })
}

/**
 * Same body as the suspendCoroutine overload with this signature. The distinct name lets both
 * exist side by side.
 */
suspend inline fun <
        T1,
> suspendCoroutineCompletion(
    crossinline f: KFunction2<T1, CompletionCallback<DJIWaypointV2Error>, Unit>,
    p0: T1
): Unit = suspendCoroutine { continuation ->

    val entryPoint = DjiToFutureEntryPoint()

    f(p0, object : CompletionCallback<DJIWaypointV2Error> {
        override fun onResult(e: DJIWaypointV2Error?) {
            if (e == null) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(e.asException().initEntryPoint(entryPoint))
            }
        }
    })
}

suspend inline fun <
        reified R,
> suspendCoroutine(
    crossinline f: KFunction1<CompletionCallbackWith<R>, Unit>,

): R = suspendCoroutine { continuation ->
    val entryPoint = DjiToFutureEntryPoint()

    f(object : CompletionCallbackWith<R> {
        override fun onSuccess(result: R) {
            continuation.resumeWith(Result.success(result))
        }

        override fun onFailure(djiError: DJIError) {
            val e = djiError.asException()
                .initEntryPoint(entryPoint)
            continuation.resumeWithException(e)
        }
    })
}

/**
 * The pair is passed on exactly as the SDK delivers it.
 */
suspend inline fun <
        reified R1,
        reified R2,
> suspendCoroutineTwo(
    crossinline f: KFunction1<CompletionCallbackWith<Pair<R1, R2>>, Unit>,
): Pair<R1, R2> = suspendCoroutine { continuation ->

    val entryPoint = DjiToFutureEntryPoint()

    f(object : CompletionCallbackWith<Pair<R1, R2>> {
        override fun onSuccess(result: Pair<R1, R2>) {
            continuation.resumeWith(Result.success(result))
        }

        override fun onFailure(djiError: DJIError) {
            val e = djiError.asException()
                .initEntryPoint(entryPoint)
            continuation.resumeWithException(e)
        }
    })
}
