/*
 * Three go-to-waypoint modes, DEFAULT, DIRECT and SAFE, as bare constants.
 */
package com.dalrevo.android.model.mission.attributes;

public enum GotoWaypointMode {
    DEFAULT,
    DIRECT,
    SAFE
}
