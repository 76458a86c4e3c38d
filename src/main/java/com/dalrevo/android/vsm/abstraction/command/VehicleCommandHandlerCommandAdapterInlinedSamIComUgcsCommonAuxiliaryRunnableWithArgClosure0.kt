/*
 * Adapts a Kotlin function to RunnableWithArg; run calls it with the argument and drops its return
 * value.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.common.auxiliary.RunnableWithArg

class VehicleCommandHandlerCommandAdapterInlinedSamIComUgcsCommonAuxiliaryRunnableWithArgClosure0(private val function: (Any?) -> Any?) : RunnableWithArg<Any?> {
	override fun run(arg: Any?) {
		function.invoke(arg)
	}
}
