/*
 * The choices for how heading is set during a waypoint mission.
 */
package com.dalrevo.android.model.mission.attributes

enum class WaypointMissionHeadingMode {
    AUTO,
    USING_INITIAL_DIRECTION,
    CONTROL_BY_REMOTE_CONTROLLER,
    USING_WAYPOINT_HEADING,
    TOWARD_POINT_OF_INTEREST
}
