/*
 * Turns removeActionListener of one operator into a one-argument function that forwards whatever
 * listener it is given.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.sdk.mission.waypoint.WaypointV2ActionListener
import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorRemoveActionListenerClosure(
    operator: WaypointV2MissionOperator
) : Function1<WaypointV2ActionListener, Unit> by (operator::removeActionListener)
