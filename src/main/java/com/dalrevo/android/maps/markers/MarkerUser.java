package com.dalrevo.android.maps.markers;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.model.coordinate.LatLong;

/**
 * The user's own location. The position is a copy that the map moves in place.
 */
public class MarkerUser extends MarkerInfo {

    private final LatLong position;

    public MarkerUser(LatLong location) {
        this.position = new LatLong(location);
    }

    @Override
    public LatLong getPosition() {
        // Returns the held copy itself, so whoever changes it moves the marker on its next update.
        return position;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_map_user;
    }
}
