/*
 * Adapts removeLastTrajectoryReplayTeachActions into a function of an optional callback, whose
 * errors are typed as DJIError rather than DJIWaypointV2Error.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorRemoveLastTrajectoryReplayTeachActionsClosure(
    operator: WaypointV2MissionOperator
) : Function1<CommonCallbacks.CompletionCallback<DJIError>?, Unit> by (operator::removeLastTrajectoryReplayTeachActions)
