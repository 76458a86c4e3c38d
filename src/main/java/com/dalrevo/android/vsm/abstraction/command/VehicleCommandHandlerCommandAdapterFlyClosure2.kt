/*
 * Forwards a guided flight request and its GuidedTarget to DroneMissionController.guidedFly,
 * passing the success and failure callbacks through unchanged.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.android.model.mission.GuidedTarget
import com.dalrevo.android.vsm.drone.DroneMissionController
import com.dalrevo.common.auxiliary.RunnableWithArg

internal class VehicleCommandHandlerCommandAdapterFlyClosure2(private val controller: DroneMissionController) :
	(
		RunnableWithArg<String>,
		RunnableWithArg<Throwable>,
		GuidedTarget,
		) -> Unit {

	override fun invoke(
		callback: RunnableWithArg<String>,
		onFailure: RunnableWithArg<Throwable>,
		target: GuidedTarget
	) {
		// The FlyTo closure makes the same call, so both commands reach the controller
		// identically.
		controller.guidedFly(callback, onFailure, target)
	}
}
