/*
 * Contract for one mission waypoint, which exposes a single LatLongAlt coordinate.
 */
package com.dalrevo.android.vsm.abstraction.mission;

import com.dalrevo.android.model.coordinate.LatLongAlt;

public interface VehicleWaypoint {
    LatLongAlt getCordinate();
}
