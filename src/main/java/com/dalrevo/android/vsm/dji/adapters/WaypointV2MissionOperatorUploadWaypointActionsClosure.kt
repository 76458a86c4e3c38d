/*
 * Adapts uploadWaypointActions into a two-argument function; the action list and the callback are
 * both nullable and pass through unchanged to the bound operator.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.mission.waypointv2.Action.WaypointV2Action
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorUploadWaypointActionsClosure(
    operator: WaypointV2MissionOperator
) : Function2<List<WaypointV2Action>?, CommonCallbacks.CompletionCallback<DJIWaypointV2Error>?, Unit> by (operator::uploadWaypointActions)
