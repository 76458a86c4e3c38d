/*
 * Binds one WaypointV2MissionOperator as a one-argument function that registers a trajectory
 * replay state listener on it. Invoke forwards the listener unchanged.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import dji.sdk.mission.waypoint.WaypointV2TrajectoryReplayStateListener
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Kotlin function references compare equal when their name, signature, owner and bound receiver
 * match, so two of these adapters built on the same operator are interchangeable as keys.
 */
@KeepMembers
@KeepClassName
internal class AddTrajectoryReplayStateListener(operator: WaypointV2MissionOperator) :
    FunctionReferenceImpl(
        1,
        operator,
        WaypointV2MissionOperator::class.java,
        "addTrajectoryReplayStateListener",
        "addTrajectoryReplayStateListener(Ldji/sdk/mission/waypoint/WaypointV2TrajectoryReplayStateListener;)V",
        0
    ),
    Function1<WaypointV2TrajectoryReplayStateListener, Any?> {

    override fun invoke(p1: WaypointV2TrajectoryReplayStateListener) =
        (this.receiver as WaypointV2MissionOperator).addTrajectoryReplayStateListener(p1)

}
