/*
 * Turns a failure callback into the resumption of a suspended coroutine: invoke always resumes the
 * held continuation with a failure, tagging a non-null throwable with the entry point first.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.common.ToFutureAdapterEntryPoint
import com.dalrevo.common.diagnostics.EntryPoint
import com.dalrevo.common.diagnostics.initEntryPoint
import kotlin.coroutines.Continuation
import kotlin.reflect.KFunction

class VehicleCommandHandlerCommandAdapterLandInlinedSuspendCoroutineClosure2(
    private val continuation: Continuation<Any?>,
    private val entryPoint: ToFutureAdapterEntryPoint,
    private val function: KFunction<*>
) : Function1<Throwable?, Unit> {

    override fun invoke(throwable: Throwable?) {
        if (throwable != null) {
            try {
                throwable.initEntryPoint(entryPoint as EntryPoint)
            } catch (ignored: IllegalStateException) {
                // the failure is still delivered without an entry point
            }
            continuation.resumeWith(Result.failure(throwable))
        } else {
            // A null throwable still resumes as a failure, with a generic exception, never as
            // success.
            continuation.resumeWith(Result.failure(Exception("Unknown error.")))
        }
    }
}
