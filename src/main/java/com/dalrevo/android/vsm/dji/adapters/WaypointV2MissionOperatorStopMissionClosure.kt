/*
 * Exposes stopMission as a one-argument function; each call forwards its optional callback to the
 * same bound operator.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorStopMissionClosure(
    operator: WaypointV2MissionOperator
) : Function1<CommonCallbacks.CompletionCallback<DJIWaypointV2Error>?, Unit> by (operator::stopMission)
