/*
 * Contract for a vehicle mission: a distance-limit check against a vehicle model, its waypoints
 * and count, and a log string.
 */
package com.dalrevo.android.vsm.abstraction.mission;

import com.dalrevo.android.model.vehicle.VehicleModel;

import java.util.List;

public interface VehicleMission {
    boolean isMissionInsideDistanceLimit(final VehicleModel vehicleModel);

    int getWaypointCount();

    List<VehicleWaypoint> getWaypointList();

    String getLog();
}
