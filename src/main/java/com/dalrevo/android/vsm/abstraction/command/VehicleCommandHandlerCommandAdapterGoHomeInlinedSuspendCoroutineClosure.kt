/*
 * Adapts a Continuation to a function value that resumes it with the received result, null
 * included.
 */
package com.dalrevo.android.vsm.abstraction.command

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class VehicleCommandHandlerCommandAdapterGoHomeInlinedSuspendCoroutineClosure(private val continuation: Continuation<Any?>) : (Any?) -> Unit {
	override fun invoke(result: Any?) =
		continuation.resume(result)
}
