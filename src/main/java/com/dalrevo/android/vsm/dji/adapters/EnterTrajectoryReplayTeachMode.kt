/*
 * Binds one WaypointV2MissionOperator as a two-argument function that enters trajectory replay
 * teach mode with a Long value and a completion callback.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The J in the descriptor is the JVM code for a primitive long, so the Long parameter of invoke is
 * unboxed when it is forwarded to the operator.
 */
@KeepMembers
@KeepClassName
internal class EnterTrajectoryReplayTeachMode(operator: WaypointV2MissionOperator) :
    FunctionReferenceImpl(
        2,
        operator,
        WaypointV2MissionOperator::class.java,
        "enterTrajectoryReplayTeachMode",
        "enterTrajectoryReplayTeachMode(JLdji/common/util/CommonCallbacks\$CompletionCallback;)V",
        0,
    ),
    Function2<Long, CommonCallbacks.CompletionCallback<DJIError?>?, Any?> {

    override fun invoke(p1: Long, p2: CommonCallbacks.CompletionCallback<DJIError?>?) =
        (this.receiver as WaypointV2MissionOperator).enterTrajectoryReplayTeachMode(
            p1,
            p2
        )

}
