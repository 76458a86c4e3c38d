/*
 * Binds one WaypointV2MissionOperator as a one-argument function that adds a mission operator
 * event listener to it, forwarding the listener unchanged.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import dji.sdk.mission.waypoint.WaypointV2MissionOperatorListener
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@KeepMembers
@KeepClassName
internal class AddWaypointEventListener(operator: WaypointV2MissionOperator) : FunctionReferenceImpl(
    1,
    operator,
    WaypointV2MissionOperator::class.java,
    "addWaypointEventListener",
    "addWaypointEventListener(Ldji/sdk/mission/waypoint/WaypointV2MissionOperatorListener;)V",
    0,
), Function1<WaypointV2MissionOperatorListener, Any?> {

    /**
     * The result is the Unit of the operator's void method, which satisfies the Any? return type
     * of Function1.
     */
    override fun invoke(p1: WaypointV2MissionOperatorListener) =
        (this.receiver as WaypointV2MissionOperator).addWaypointEventListener(p1)

}
