package com.dalrevo.android.maps.markers;

import com.dalrevo.android.maps.circles.CircleInfo;

import java.util.List;

/**
 * Supplies markers and circles drawn beside the mission's own; either list may be null.
 */
public interface ExtraMarkerProvider {

    /**
     * Callers should treat a null list as nothing to draw.
     */
    List<MarkerInfo> getMarkers();

    List<CircleInfo> getCircles();
}
