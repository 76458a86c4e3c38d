/*
 * Marker that reads the position and yaw from the vehicle model on every call, so each
 * updateMarker or updateMarkerPosition moves and turns it with the vehicle.
 */
package com.dalrevo.android.maps.markers;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.vehicle.VehicleModel;

/**
 * The vehicle, at its current position and turned to its yaw.
 */
public class MarkerDrone extends MarkerInfo {

    private final VehicleModel model;

    public MarkerDrone(VehicleModel model) {
        this.model = model;
    }

    @Override
    public LatLong getPosition() {
        return model.position.asLatLonAlt();
    }

    @Override
    public float getRotation() {
        // The yaw is cast to float for the marker rotation.
        return (float) model.attitude.yaw;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_map_drone;
    }
}
