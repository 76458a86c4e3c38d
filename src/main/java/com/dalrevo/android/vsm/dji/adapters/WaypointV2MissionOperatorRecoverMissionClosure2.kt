/*
 * Binds the recoverMission overload that takes an InterruptRecoverActionType; the Function2 type
 * picks this overload, not the one-argument form used by
 * WaypointV2MissionOperatorRecoverMissionClosure.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.mission.waypointv2.Action.InterruptRecoverActionType
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorRecoverMissionClosure2(
    operator: WaypointV2MissionOperator
) : Function2<InterruptRecoverActionType, CommonCallbacks.CompletionCallback<DJIWaypointV2Error>?, Unit> by (operator::recoverMission)
