/*
 * Resumes the held continuation with a successful result carrying the callback's value, which may
 * be null.
 */
package com.dalrevo.android.vsm.abstraction.command

import kotlin.coroutines.Continuation

class VehicleCommandHandlerCommandAdapterResumeMissionInlinedSuspendCoroutineClosure(
    private val continuation: Continuation<Any?>
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        continuation.resumeWith(Result.success(value))
    }
}
