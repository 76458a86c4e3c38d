/*
 * Five constants naming where a home location comes from, including NONE.
 */
package com.dalrevo.android.model.mission.attributes;

public enum HomeLocationSourceType {
    NONE,

    LAUNCH_POSITION,

    FIRST_WAYPOINT,

    CURRENT,

    EXPLICIT
}
