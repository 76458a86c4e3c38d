/*
 * Marker whose position is read from the vehicle model's home on every update.
 */
package com.dalrevo.android.maps.markers;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.vehicle.VehicleModel;

/**
 * The vehicle's home point, hidden while the home is not set.
 */
public class MarkerHome extends MarkerInfo {

    private final VehicleModel model;

    public MarkerHome(VehicleModel model) {
        this.model = model;
    }

    @Override
    public LatLong getPosition() {
        return model.home.asLatLong();
    }

    @Override
    public boolean isVisible() {
        // updateMarker passes this to the proxy's setVisible, so while the home is invalid the
        // marker stays added but hidden.
        return model.home.isValid();
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_map_home;
    }
}
