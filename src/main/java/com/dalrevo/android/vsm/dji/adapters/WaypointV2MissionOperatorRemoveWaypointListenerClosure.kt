/*
 * Turns removeWaypointListener into a function that takes the listener; the operator it calls is
 * fixed when the wrapper is built.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import dji.sdk.mission.waypoint.WaypointV2MissionOperatorListener

internal class WaypointV2MissionOperatorRemoveWaypointListenerClosure(
    operator: WaypointV2MissionOperator
) : Function1<WaypointV2MissionOperatorListener, Unit> by (operator::removeWaypointListener)
