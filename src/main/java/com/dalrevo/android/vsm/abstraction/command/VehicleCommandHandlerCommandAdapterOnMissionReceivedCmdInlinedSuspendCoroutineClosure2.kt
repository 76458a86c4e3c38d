/*
 * Turns a failure callback into the resumption of a suspended coroutine: a non-null throwable is
 * tagged with the entry point and delivered as a failure, while null means success.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.common.ToFutureAdapterEntryPoint
import com.dalrevo.common.diagnostics.EntryPoint
import com.dalrevo.common.diagnostics.initEntryPoint
import kotlin.coroutines.Continuation
import kotlin.reflect.KFunction

class VehicleCommandHandlerCommandAdapterOnMissionReceivedCmdInlinedSuspendCoroutineClosure2(
    private val continuation: Continuation<Any?>,
    private val entryPoint: ToFutureAdapterEntryPoint,
    private val function: KFunction<*>,
    private val mission: Any?,
    private val requestType: Any?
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
            // Unlike the land, pause, resume and auto-mode failure closures, a null throwable here
            // resumes with success and a null value.
            continuation.resumeWith(Result.success(null))
        }
    }
}
