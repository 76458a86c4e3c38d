/*
 * Carries the result of one metadata fetch: the overlay list and the placemark list. Either list
 * is null when its JSON section failed to parse.
 */
package com.dalrevo.android.maps.providers.geoserver;

import java.util.List;

public class GeoserverSourcesDto {
    private List<OverlaySourceDao> overlays;
    private List<PlacemarkSourceDto> placemarks;

    public List<OverlaySourceDao> getOverlays() {
        return overlays;
    }

    public void setOverlays(List<OverlaySourceDao> overlays) {
        this.overlays = overlays;
    }

    public List<PlacemarkSourceDto> getPlacemarks() {
        return placemarks;
    }

    public void setPlacemarks(List<PlacemarkSourceDto> placemarks) {
        this.placemarks = placemarks;
    }
}
