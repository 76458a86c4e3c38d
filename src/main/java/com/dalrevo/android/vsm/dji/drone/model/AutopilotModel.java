/*
 * Mutable holder of autopilot values carried inside a RouteModel: failsafe, go-home altitude and
 * home location.
 */
package com.dalrevo.android.vsm.dji.drone.model;

import com.dalrevo.android.model.vehicle.variables.Failsafe;

import dji.common.model.LocationCoordinate2D;

public class AutopilotModel {
    public Failsafe failsafe;
    public int goHomeAlt;
    public LocationCoordinate2D homeLocation;
}
