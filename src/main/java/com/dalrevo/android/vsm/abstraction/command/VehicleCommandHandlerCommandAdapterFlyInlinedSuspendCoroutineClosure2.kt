/*
 * Adapts a Continuation to an error handler: a non-null Throwable is tagged with the stored entry
 * point and then resumed as the continuation's exception.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.common.ToFutureAdapterEntryPoint
import com.dalrevo.common.diagnostics.initEntryPoint
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KFunction

class VehicleCommandHandlerCommandAdapterFlyInlinedSuspendCoroutineClosure2(
	private val continuation: Continuation<Any?>,
	private val entryPoint: ToFutureAdapterEntryPoint,
	private val function: KFunction<*>,
	private val param: Any?,
) : (Throwable?) -> Unit {
	override fun invoke(error: Throwable?) =
		if (error != null) {
			try {
				error.initEntryPoint(entryPoint)
			} catch (e: IllegalStateException) {
				// entry point may already be set
			}
			continuation.resumeWithException(error)
		} else {
			// With no Throwable supplied, a generic exception is used, so this handler never
			// resumes the continuation normally.
			continuation.resumeWithException(Exception("Unknown error."))
		}
}
