/*
 * Wraps a WaypointV2MissionOperator's interruptMission as a one-argument function, so each
 * invocation forwards the optional completion callback to that operator.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorInterruptMissionClosure(
    operator: WaypointV2MissionOperator
) : Function1<CommonCallbacks.CompletionCallback<DJIWaypointV2Error>?, Unit> by (operator::interruptMission)
