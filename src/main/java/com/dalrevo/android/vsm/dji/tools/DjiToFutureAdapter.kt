package com.dalrevo.android.vsm.dji.tools

import com.dalrevo.android.vsm.dji.facade.asException
import com.dalrevo.common.diagnostics.initEntryPoint
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.keysdk.callback.SetCallback
import java8.util.concurrent.CompletableFuture
import kotlin.reflect.KFunction

/**
 * Wraps callback-style DJI SDK calls in a CompletableFuture. Each future stays pending until the
 * SDK invokes its callback. Only the first completion counts; later callbacks do not change it.
 */
class DjiToFutureAdapter {

    fun interface AsyncFunction<T> {
        fun execute(callback: T)
    }

    fun interface AsyncFunction2<T1, T2> {
        fun execute(first: T1, callback: T2)
    }

    companion object {

        @Suppress("FunctionName")
        @JvmStatic
        fun getFuture2(f: AsyncFunction<CommonCallbacks.CompletionCallback<DJIError>>): CompletableFuture<Void> {
            // Created before the call is started, so it is taken at the call site rather than
            // inside the callback. It is attached to every failure exception below.
            val ep = DjiToFutureEntryPoint()
            val future = CompletableFuture<Void>()
            f.execute {
                // A CompletionCallback reports success as a null error, and any non-null error
                // fails the future.
                when (it) {
                    null -> {
                        // The result type is Void, so null is the only value it can complete with.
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

        @Suppress("FunctionName")
        @JvmStatic
        fun <R> getFuture(f: AsyncFunction<CommonCallbacks.CompletionCallbackWith<R>>): CompletableFuture<R> {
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

        /**
         * The cast is unchecked. If the reference's arity is not one, a ClassCastException is
         * thrown here to the caller instead of going through the future.
         */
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

        @Suppress("FunctionName")
        @JvmStatic
        fun <R1, R2> getFutureTwoParam(f: AsyncFunction<CommonCallbacks.CompletionCallbackWithTwoParam<R1, R2>>): CompletableFuture<Pair<R1, R2>> {
            val ep = DjiToFutureEntryPoint()
            val future = CompletableFuture<Pair<R1, R2>>()
            f.execute(object : CommonCallbacks.CompletionCallbackWithTwoParam<R1, R2> {
                override fun onSuccess(res1: R1, res2: R2) {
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

        @Suppress("FunctionName")
        @JvmStatic
        fun <T> getFuture(f: AsyncFunction2<T, CommonCallbacks.CompletionCallback<DJIError>>, value: T): CompletableFuture<Void> {
            val ep = DjiToFutureEntryPoint()
            val future = CompletableFuture<Void>()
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

        /**
         * Same null-means-success rule as getFuture2. The reference must have arity two, or the
         * cast throws to the caller.
         */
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

        /**
         * The callback is a key SDK SetCallback, so the third parameter of f must accept it. The
         * arity must be three.
         */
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
