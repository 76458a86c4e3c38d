/*
 * Adapts one DJI Waypoint to VehicleWaypoint, building a new LatLongAlt from its latitude,
 * longitude and altitude on each getCordinate call and keeping the source waypoint available.
 */
package com.dalrevo.android.vsm.dji.mission;

import com.dalrevo.android.domain.VehicleWaypoint;
import com.dalrevo.android.model.coordinate.LatLongAlt;

import dji.common.mission.waypoint.Waypoint;

public class DjiV1VehicleWaypoint implements VehicleWaypoint {

    private final Waypoint waypoint;

    public DjiV1VehicleWaypoint(Waypoint wp){
        this.waypoint = wp;
    }

    @Override
    public LatLongAlt getCordinate(){
        return new LatLongAlt(this.waypoint.coordinate.getLatitude(), this.waypoint.coordinate.getLongitude(), this.waypoint.altitude);
    }

    public Waypoint getSourceWp(){
        return this.waypoint;
    }
}
