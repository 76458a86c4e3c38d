/*
 * Wraps the controller's guided-mode switch as a two-argument function value.
 */
package com.dalrevo.android.vsm.abstraction.command

import com.dalrevo.android.vsm.drone.DroneMissionController
import com.dalrevo.common.auxiliary.RunnableWithArg

internal class VehicleCommandHandlerCommandAdapterSwitchGuidedModeClosure2(private val controller:DroneMissionController):(RunnableWithArg<String>, RunnableWithArg<Throwable>) -> Unit {
    override fun invoke(p1: RunnableWithArg<String>, p2: RunnableWithArg<Throwable>) {
        // Both callbacks are handed on unchanged: the first takes a String, the second a
        // Throwable.
        controller.switchGuidedMode(p1, p2)
    }
}
