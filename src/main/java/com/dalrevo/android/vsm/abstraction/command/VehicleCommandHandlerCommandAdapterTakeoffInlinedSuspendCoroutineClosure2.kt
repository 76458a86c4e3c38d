/*
 * Fails a suspended coroutine when invoked with an optional Throwable, so an error callback can
 * end an awaiting suspend call.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.common.ToFutureAdapterEntryPoint
import com.dalrevo.common.diagnostics.EntryPoint
import com.dalrevo.common.diagnostics.initEntryPoint
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.reflect.KFunction

class VehicleCommandHandlerCommandAdapterTakeoffInlinedSuspendCoroutineClosure2(private val continuation:Continuation<Any?>, private val entryPoint: ToFutureAdapterEntryPoint, private val function: KFunction<*>):(Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {
        if(p1!=null) {
            try {
                // An IllegalStateException from tagging is ignored, so the failure below is still
                // delivered.
                p1.initEntryPoint(entryPoint as EntryPoint)
            } catch (_: IllegalStateException) { }
            continuation.resumeWith(Result.failure(p1))
        } else {
            // A null error still fails the coroutine, with a generic Exception.
            continuation.resumeWith(Result.failure(Exception("Unknown error.")))
        }
    }
}
