/*
 * Resumes the waiting coroutine with success, returning the callback's value, null included, as
 * the result of the suspension.
 */
package com.dalrevo.android.vsm.abstraction.command

import kotlin.coroutines.Continuation

class VehicleCommandHandlerCommandAdapterSwitchAutoModeInlinedSuspendCoroutineClosure(
    private val continuation: Continuation<Any?>
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        continuation.resumeWith(Result.success(value))
    }
}
