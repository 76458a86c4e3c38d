/*
 * Adapts setAutoFlightSpeed into a two-argument function; the Float speed and the optional
 * callback go straight to the bound operator.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorSetAutoFlightSpeedClosure(
    operator: WaypointV2MissionOperator
) : Function2<Float, CommonCallbacks.CompletionCallback<DJIWaypointV2Error>?, Unit> by (operator::setAutoFlightSpeed)
