/*
 * Two flight path styles, POINT_TO_POINT and CURVED, as plain constants.
 */
package com.dalrevo.android.model.mission.etc;

public enum FlightPathType {
    POINT_TO_POINT,
    CURVED
}
