/*
 * Wraps a DroneMissionController as a four-argument function: each invoke forwards both callbacks,
 * the mission and the nullable request type unchanged and in the same order to
 * controller.onMissionReceived.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.android.model.mission.Mission
import com.dalrevo.android.vsm.drone.DroneMissionController
import com.dalrevo.common.auxiliary.RunnableWithArg

internal class VehicleCommandHandlerCommandAdapterOnMissionReceivedCmdClosure2(
    private val controller: DroneMissionController
) : Function4<RunnableWithArg<String>, RunnableWithArg<Throwable>, Mission, Int?, Unit> {

    override fun invoke(
        onCmdSuccess: RunnableWithArg<String>,
        onCmdFailure: RunnableWithArg<Throwable>,
        mission: Mission,
        requestType: Int?
    ) {
        controller.onMissionReceived(onCmdSuccess, onCmdFailure, mission, requestType)
    }
}
