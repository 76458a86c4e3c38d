/*
 * Wraps a DroneMissionController as a two-argument function: each invoke forwards the success and
 * failure callbacks unchanged to controller.land, so any outcome is reported by the controller.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.android.vsm.drone.DroneMissionController
import com.dalrevo.common.auxiliary.RunnableWithArg

internal class VehicleCommandHandlerCommandAdapterLandClosure2(
    private val controller: DroneMissionController
) : Function2<RunnableWithArg<String>, RunnableWithArg<Throwable>, Unit> {

    override fun invoke(
        onCmdSuccess: RunnableWithArg<String>,
        onCmdFailure: RunnableWithArg<Throwable>
    ) {
        controller.land(onCmdSuccess, onCmdFailure)
    }
}
