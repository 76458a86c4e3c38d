/*
 * Mutable placemark marker whose position stays null until setPosition is called. A change reaches
 * the drawn marker only on the next updateMarker, because updateMarkerPosition skips the title.
 */
package com.dalrevo.android.maps.markers;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.model.coordinate.LatLong;

/**
 * A placemark from the geoserver, with its title.
 */
public class MarkerPlacermark extends MarkerInfo {

    private LatLong position;
    private String title;

    @Override
    public LatLong getPosition() {
        return position;
    }

    public void setPosition(LatLong position) {
        this.position = position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_map_placemark;
    }
}
