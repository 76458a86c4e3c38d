/*
 * Forwards a go-home request to the DroneMissionController given at construction, passing only the
 * success and failure callbacks to goHome.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.android.vsm.drone.DroneMissionController
import com.dalrevo.common.auxiliary.RunnableWithArg

internal class VehicleCommandHandlerCommandAdapterGoHomeClosure2(private val controller: DroneMissionController) :
	(RunnableWithArg<String>, RunnableWithArg<Throwable>) -> Unit {

	override fun invoke(
		callback: RunnableWithArg<String>,
		onFailure: RunnableWithArg<Throwable>
	) = controller.goHome(callback, onFailure)
}
