/*
 * Wraps loadMission of one operator as a two-argument function; invoking it passes the mission and
 * the optional callback straight to that operator.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.mission.waypointv2.WaypointV2Mission
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorLoadMissionClosure(
    operator: WaypointV2MissionOperator
) : Function2<WaypointV2Mission, CommonCallbacks.CompletionCallback<DJIWaypointV2Error>?, Unit> by (operator::loadMission)
