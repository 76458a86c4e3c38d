/*
 * Resumes the held continuation successfully with whatever value the callback receives, including
 * null; a continuation can be resumed only once.
 */
package com.dalrevo.android.vsm.abstraction.command

import kotlin.coroutines.Continuation

class VehicleCommandHandlerCommandAdapterOnMissionReceivedCmdInlinedSuspendCoroutineClosure(
    private val continuation: Continuation<Any?>
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        continuation.resumeWith(Result.success(value))
    }
}
