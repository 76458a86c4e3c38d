/*
 * Binds one WaypointV2MissionOperator as a one-argument function that exits trajectory replay
 * teach mode.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The callback here is a CompletionCallbackWithTwoParam carrying two nullable Int values, unlike
 * the plain CompletionCallback used to enter or cancel teach mode, so exit results come back as
 * that pair.
 */
@KeepMembers
@KeepClassName
internal class ExitTrajectoryReplayTeachMode(operator: WaypointV2MissionOperator) :
    FunctionReferenceImpl(
        1,
        operator,
        WaypointV2MissionOperator::class.java,
        "exitTrajectoryReplayTeachMode",
        "exitTrajectoryReplayTeachMode(Ldji/common/util/CommonCallbacks\$CompletionCallbackWithTwoParam;)V",
        0,
    ),
    Function1<CommonCallbacks.CompletionCallbackWithTwoParam<Int?, Int?>?, Any?> {

    override fun invoke(p1: CommonCallbacks.CompletionCallbackWithTwoParam<Int?, Int?>?) =
        (this.receiver as WaypointV2MissionOperator).exitTrajectoryReplayTeachMode(p1)

}
