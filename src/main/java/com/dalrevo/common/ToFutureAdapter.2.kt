package com.dalrevo.common

import com.dalrevo.common.auxiliary.RunnableWithArg
import com.dalrevo.common.diagnostics.initEntryPoint
import java8.util.concurrent.CompletableFuture
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.KFunction2
import kotlin.reflect.KFunction3
import kotlin.reflect.KFunction4

// Adapts futures and callback-based functions to kotlin coroutines.

suspend fun <T> CompletableFuture<T>.await(): T = suspendCoroutine { cont ->
    whenComplete { result, exception ->
        if (exception == null) {
            // A null exception means normal completion, so a null result is passed through as is.
            cont.resume(result)
        } else {
            // Completion wrappers are stripped so the caller sees the underlying failure.
            cont.resumeWithException(ExceptionWrapper.unwrapCompletion(exception))
        }
    }
}

suspend inline fun <reified R, reified E : Throwable>
        suspendCoroutine(f: KFunction2<RunnableWithArg<R>, RunnableWithArg<Throwable?>, Unit>): R {
    // Created before suspending so it records the caller's entry point, not the callback thread's.
    val entryPoint = ToFutureAdapterEntryPoint()
    return suspendCoroutine { cont ->
        val onSuccess: (R) -> Unit = { result -> cont.resume(result) }
        val onError: (Throwable?) -> Unit = { result ->
            if (result != null) {
                try {
                    // Tagging the error is best effort; an IllegalStateException here is ignored
                    // so the continuation still resumes.
                    initEntryPoint(result, entryPoint)
                } catch (e: IllegalStateException) {
                    // nop
                }
                cont.resumeWithException(result)
            } else {
                // Unlike the overloads with parameters, a null error here fails the call instead
                // of resuming with null.
                cont.resumeWithException(Exception("Unknown error."))
            }
        }

        // The continuation must be resumed exactly once, so f must invoke only one of the two
        // callbacks, once.
        f(RunnableWithArg(onSuccess), RunnableWithArg(onError))
    }
}

suspend inline fun <reified R, reified E : Throwable, reified T1>
        suspendCoroutine(f: KFunction3<RunnableWithArg<R>, RunnableWithArg<Throwable?>, T1, Unit>, param: T1): R {
    val entryPoint = ToFutureAdapterEntryPoint()
    // Same contract as the overload without parameters, with param passed after the callbacks.
    return suspendCoroutine { cont ->
        val onSuccess: (R) -> Unit = { result -> cont.resume(result) }
        val onError: (Throwable?) -> Unit = { result ->
            if (result != null) {
                try {
                    initEntryPoint(result, entryPoint)
                } catch (e: IllegalStateException) {
                    // nop
                }
                // The original throwable is rethrown unwrapped, after the entry point is attached.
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

suspend inline fun <reified R, reified E : Throwable, reified T1, reified T2>
        suspendCoroutine(f: KFunction4<RunnableWithArg<R>, RunnableWithArg<Throwable?>, T1, T2, Unit>,
                         param1: T1, param2: T2): R {
    val entryPoint = ToFutureAdapterEntryPoint()
    // Same contract as the one-parameter overload, with param1 and param2 passed after the
    // callbacks.
    return suspendCoroutine { cont ->
        val onSuccess: (R) -> Unit = { result -> cont.resume(result) }
        val onError: (Throwable?) -> Unit = { result ->
            if (result != null) {
                try {
                    initEntryPoint(result, entryPoint)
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
