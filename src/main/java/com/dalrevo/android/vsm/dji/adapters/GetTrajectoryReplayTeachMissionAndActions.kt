/*
 * Binds one WaypointV2MissionOperator as a one-argument function that requests the mission and the
 * actions recorded in trajectory replay teach mode, delivering them through a two-value callback.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.mission.waypointv2.Action.WaypointV2Action
import dji.common.mission.waypointv2.WaypointV2Mission
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The callback's second value is a nullable list of nullable action lists. The callback itself is
 * declared non-null, unlike most of the callback-taking adapters here.
 */
@KeepMembers
@KeepClassName
internal class GetTrajectoryReplayTeachMissionAndActions(operator: WaypointV2MissionOperator) :
    FunctionReferenceImpl(
        1,
        operator,
        WaypointV2MissionOperator::class.java,
        "getTrajectoryReplayTeachMissionAndActions",
        "getTrajectoryReplayTeachMissionAndActions(Ldji/common/util/CommonCallbacks\$CompletionCallbackWithTwoParam;)V",
        0,
    ),
    Function1<CommonCallbacks.CompletionCallbackWithTwoParam<WaypointV2Mission?, List<List<WaypointV2Action?>?>?>, Any?> {

    override fun invoke(p1: CommonCallbacks.CompletionCallbackWithTwoParam<WaypointV2Mission?, List<List<WaypointV2Action?>?>?>) =
        (this.receiver as WaypointV2MissionOperator).getTrajectoryReplayTeachMissionAndActions(
            p1
        )

}
