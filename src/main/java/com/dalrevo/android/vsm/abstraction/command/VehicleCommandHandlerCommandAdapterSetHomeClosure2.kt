/*
 * Wraps a DroneMissionController as a three-argument function: each invoke passes the success and
 * failure callbacks and the home location, in that order, unchanged to controller.setHomeLocation.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.android.model.mission.HomeLocation
import com.dalrevo.android.vsm.drone.DroneMissionController
import com.dalrevo.common.auxiliary.RunnableWithArg

internal class VehicleCommandHandlerCommandAdapterSetHomeClosure2(
    private val controller: DroneMissionController
) : Function3<RunnableWithArg<String>, RunnableWithArg<Throwable>, HomeLocation, Unit> {

    override fun invoke(
        onCmdSuccess: RunnableWithArg<String>,
        onCmdFailure: RunnableWithArg<Throwable>,
        homeLocation: HomeLocation
    ) {
        controller.setHomeLocation(onCmdSuccess, onCmdFailure, homeLocation)
    }
}
