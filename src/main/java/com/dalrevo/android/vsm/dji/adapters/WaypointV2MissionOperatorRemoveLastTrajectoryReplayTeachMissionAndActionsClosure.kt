/*
 * Adapts removeLastTrajectoryReplayTeachMissionAndActions into a one-argument function, whose
 * callback reports DJIError, unlike the mission calls typed with DJIWaypointV2Error.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorRemoveLastTrajectoryReplayTeachMissionAndActionsClosure(
    operator: WaypointV2MissionOperator
) : Function1<CommonCallbacks.CompletionCallback<DJIError>?, Unit> by (operator::removeLastTrajectoryReplayTeachMissionAndActions)
