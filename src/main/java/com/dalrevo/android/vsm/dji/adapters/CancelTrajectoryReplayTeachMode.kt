/*
 * Binds one WaypointV2MissionOperator as a one-argument function that cancels trajectory replay
 * teach mode, passing the nullable completion callback straight through. Nothing is checked or
 * caught here, so results come only through that callback, and any exception thrown by the
 * operator propagates to the caller.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@KeepMembers
@KeepClassName
internal class CancelTrajectoryReplayTeachMode(operator: WaypointV2MissionOperator) :
    FunctionReferenceImpl(
        1,
        operator,
        WaypointV2MissionOperator::class.java,
        "cancelTrajectoryReplayTeachMode",
        "cancelTrajectoryReplayTeachMode(Ldji/common/util/CommonCallbacks\$CompletionCallback;)V",
        0,
    ),
    Function1<CommonCallbacks.CompletionCallback<DJIError?>?, Any?> {

    override fun invoke(p1: CommonCallbacks.CompletionCallback<DJIError?>?) =
        (this.receiver as WaypointV2MissionOperator).cancelTrajectoryReplayTeachMode(p1)

}
