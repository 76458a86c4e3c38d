/*
 * Forwards a camera attitude request, with its success and failure callbacks, to the
 * CameraController given at construction.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.android.model.mission.items.command.CameraAttitude
import com.dalrevo.android.vsm.drone.CameraController
import com.dalrevo.common.auxiliary.RunnableWithArg

/**
 * An instance is itself the three-argument function value, so it can be passed wherever such a
 * function is expected.
 */
internal class VehicleCommandHandlerCommandAdapterCameraAttitudeClosure2(private val controller: CameraController) :
	(
		RunnableWithArg<String>,
		RunnableWithArg<Throwable>,
		CameraAttitude,
		) -> Unit {

	override fun invoke(
		callback: RunnableWithArg<String>,
		onFailure: RunnableWithArg<Throwable>,
		attitude: CameraAttitude
	) {
		controller.cameraAttitude(callback, onFailure, attitude)
	}
}
