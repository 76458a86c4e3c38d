/*
 * Wraps setActionMediaFilePath as a function of one String, which is forwarded unchanged to the
 * operator.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.sdk.mission.waypoint.WaypointV2MissionOperator

internal class WaypointV2MissionOperatorSetActionMediaFilePathClosure(
    operator: WaypointV2MissionOperator
) : Function1<String, Unit> by (operator::setActionMediaFilePath)
