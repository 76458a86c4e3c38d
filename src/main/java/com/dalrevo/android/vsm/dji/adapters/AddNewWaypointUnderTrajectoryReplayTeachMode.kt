/*
 * Binds one WaypointV2MissionOperator as a two-argument function. Invoke hands the teach-mode
 * value and the completion callback, unchanged, to that operator's add-new-waypoint call.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIError
import dji.common.mission.waypointv2.trajectoryreplay.TrajectoryReplayTeachMode
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 matches Function2, and the trailing V in the descriptor marks a void method, so invoke
 * returns Unit.
 */
@KeepMembers
@KeepClassName
internal class AddNewWaypointUnderTrajectoryReplayTeachMode(operator: WaypointV2MissionOperator) :
    FunctionReferenceImpl(
        2,
        operator,
        WaypointV2MissionOperator::class.java,
        "addNewWaypointUnderTrajectoryReplayTeachMode",
        "addNewWaypointUnderTrajectoryReplayTeachMode(Ldji/common/mission/waypointv2/trajectoryreplay/TrajectoryReplayTeachMode;Ldji/common/util/CommonCallbacks\$CompletionCallback;)V",
        0,
    ),
    Function2<TrajectoryReplayTeachMode, CommonCallbacks.CompletionCallback<DJIError?>?, Any?> {

    /**
     * The receiver cast always succeeds, because the constructor only accepts the operator type.
     */
    override fun invoke(
        p1: TrajectoryReplayTeachMode,
        p2: CommonCallbacks.CompletionCallback<DJIError?>?
    ) = (this.receiver as WaypointV2MissionOperator).addNewWaypointUnderTrajectoryReplayTeachMode(
        p1,
        p2
    )
}
