/*
 * Exposes a waypoint's position as a LatLongAlt through getCordinate.
 */
package com.dalrevo.android.domain;

import com.dalrevo.android.model.coordinate.LatLongAlt;

public interface VehicleWaypoint {

    LatLongAlt getCordinate();

}
