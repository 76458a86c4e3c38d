/*
 * Binds one WaypointV2MissionOperator as a one-argument function that asks it for the waypoint
 * suspend type, which is returned later through a CompletionCallbackWith.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.mission.waypointv2.WaypointV2SuspendType
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The callback parameter is non-null here, so Kotlin callers cannot pass null, though the
 * WaypointV2SuspendType value it delivers may itself be null.
 */
@KeepMembers
@KeepClassName
internal class GetWaypoint2SuspendType(operator: WaypointV2MissionOperator) :
    FunctionReferenceImpl(
        1,
        operator,
        WaypointV2MissionOperator::class.java,
        "getWaypoint2SuspendType",
        "getWaypoint2SuspendType(Ldji/common/util/CommonCallbacks\$CompletionCallbackWith;)V",
        0,
    ),
    Function1<CommonCallbacks.CompletionCallbackWith<WaypointV2SuspendType?>, Any?> {

    override fun invoke(p1: CommonCallbacks.CompletionCallbackWith<WaypointV2SuspendType?>) =
        (this.receiver as WaypointV2MissionOperator).getWaypoint2SuspendType(p1)

}
