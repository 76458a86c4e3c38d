/*
 * Binds one WaypointV2MissionOperator as a no-argument function that reads its current action
 * state synchronously.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.mission.waypointv2.Action.ActionState
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

@KeepMembers
@KeepClassName
internal class GetCurrentActionState(operator: WaypointV2MissionOperator) : FunctionReferenceImpl(
    0,
    operator,
    WaypointV2MissionOperator::class.java,
    "getCurrentActionState",
    "getCurrentActionState()Ldji/common/mission/waypointv2/Action/ActionState;",
    0,
), Function0<Any?> {

    /**
     * currentActionState is the Kotlin property form of the operator's getCurrentActionState
     * getter, and the result may be null.
     */
    override fun invoke(): ActionState? {
        return (this.receiver as WaypointV2MissionOperator).currentActionState
    }

}
