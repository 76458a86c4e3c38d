/*
 * Delivers a resume-mission failure to a suspended coroutine: invoke always ends the suspension
 * with a failure, and a non-null throwable gets the entry point attached before it is passed on.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.common.ToFutureAdapterEntryPoint
import com.dalrevo.common.diagnostics.EntryPoint
import com.dalrevo.common.diagnostics.initEntryPoint
import kotlin.coroutines.Continuation
import kotlin.reflect.KFunction

class VehicleCommandHandlerCommandAdapterResumeMissionInlinedSuspendCoroutineClosure2(
    private val continuation: Continuation<Any?>,
    private val entryPoint: ToFutureAdapterEntryPoint,
    private val function: KFunction<*>
) : Function1<Throwable?, Unit> {

    override fun invoke(throwable: Throwable?) {
        if (throwable != null) {
            try {
                // Tagging happens before resumeWith, so the throwable already carries the entry
                // point when the caller receives it.
                throwable.initEntryPoint(entryPoint as EntryPoint)
            } catch (ignored: IllegalStateException) {
                // the failure is still delivered without an entry point
            }
            continuation.resumeWith(Result.failure(throwable))
        } else {
            continuation.resumeWith(Result.failure(Exception("Unknown error.")))
        }
    }
}
