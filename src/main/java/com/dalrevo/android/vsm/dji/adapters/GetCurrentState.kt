/*
 * Binds one WaypointV2MissionOperator as a no-argument function that returns its current mission
 * state at the moment of the call.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.mission.waypointv2.WaypointV2MissionState
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

@KeepMembers
@KeepClassName
internal class GetCurrentState(operator: WaypointV2MissionOperator) : FunctionReferenceImpl(
    0,
    operator,
    WaypointV2MissionOperator::class.java,
    "getCurrentState",
    "getCurrentState()Ldji/common/mission/waypointv2/WaypointV2MissionState;",
    0,
), Function0<Any?> {

    /**
     * Each call reads the operator afresh. Nothing is cached, and a null state is returned as is.
     */
    override fun invoke(): WaypointV2MissionState? {
        return (this.receiver as WaypointV2MissionOperator).currentState
    }

}
