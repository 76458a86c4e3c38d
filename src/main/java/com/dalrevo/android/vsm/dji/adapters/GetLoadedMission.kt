/*
 * Binds one WaypointV2MissionOperator as a no-argument function that returns the mission currently
 * loaded on it, or null.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.mission.waypointv2.WaypointV2Mission
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

@KeepMembers
@KeepClassName
internal class GetLoadedMission(operator: WaypointV2MissionOperator) : FunctionReferenceImpl(
    0,
    operator,
    WaypointV2MissionOperator::class.java,
    "getLoadedMission",
    "getLoadedMission()Ldji/common/mission/waypointv2/WaypointV2Mission;",
    0
), Function0<Any?> {

    /**
     * The loadedMission property calls the operator's getLoadedMission getter, the method named in
     * the descriptor.
     */
    override fun invoke(): WaypointV2Mission? {
        return (this.receiver as WaypointV2MissionOperator).loadedMission
    }

}
