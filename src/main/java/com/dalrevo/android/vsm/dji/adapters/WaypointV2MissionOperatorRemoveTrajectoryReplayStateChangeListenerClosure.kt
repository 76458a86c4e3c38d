/*
 * Wraps removeTrajectoryReplayStateChangeListener as a one-argument function, so callers can pass
 * a WaypointV2TrajectoryReplayStateListener without holding the operator themselves.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import dji.sdk.mission.waypoint.WaypointV2TrajectoryReplayStateListener

internal class WaypointV2MissionOperatorRemoveTrajectoryReplayStateChangeListenerClosure(
    operator: WaypointV2MissionOperator
) : Function1<WaypointV2TrajectoryReplayStateListener, Unit> by (operator::removeTrajectoryReplayStateChangeListener)
