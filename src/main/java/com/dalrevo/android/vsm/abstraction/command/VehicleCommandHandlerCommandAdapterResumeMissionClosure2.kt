/*
 * Wraps a DroneMissionController as a two-argument function whose invoke hands both callbacks
 * unchanged to controller.resumeMission; this class adds no handling of its own around the call.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.android.vsm.drone.DroneMissionController
import com.dalrevo.common.auxiliary.RunnableWithArg

internal class VehicleCommandHandlerCommandAdapterResumeMissionClosure2(
    private val controller: DroneMissionController
) : Function2<RunnableWithArg<String>, RunnableWithArg<Throwable>, Unit> {

    override fun invoke(
        onCmdSuccess: RunnableWithArg<String>,
        onCmdFailure: RunnableWithArg<Throwable>
    ) {
        controller.resumeMission(onCmdSuccess, onCmdFailure)
    }
}
