/*
 * Exposes recoverMission as a function of one optional completion callback, bound to the operator
 * given at construction.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorRecoverMissionClosure(
    operator: WaypointV2MissionOperator
) : Function1<CommonCallbacks.CompletionCallback<DJIWaypointV2Error>?, Unit> by (operator::recoverMission)
