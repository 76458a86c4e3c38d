/*
 * Resumes a suspended coroutine successfully with whatever single value it is invoked with, null
 * included.
 */
package com.dalrevo.android.vsm.abstraction.command

import kotlin.Result
import kotlin.coroutines.Continuation

class VehicleCommandHandlerCommandAdapterSwitchGuidedModeInlinedSuspendCoroutineClosure(private val continuation:Continuation<Any?>):(Any?) -> Unit {
    override fun invoke(p1: Any?) {
        continuation.resumeWith(Result.success(p1))
    }
}
