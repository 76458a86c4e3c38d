/*
 * Supplies the coordinates making up a path to draw on the map.
 */
package com.dalrevo.android.maps.mission;

import com.dalrevo.android.model.coordinate.LatLong;

import java.util.List;

public interface PathSourceProvider {
    List<LatLong> getPathPoints();
}
