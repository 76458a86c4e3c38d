// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map (GoogleMap#addMarker), with its values; remove takes it off.
 */
public final class Marker {

    private final List<Object> map;
    private LatLng position;
    private String title;
    private float rotation;
    private boolean visible;
    private final boolean draggable;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options, List<Object> map) {
        this.map = map;
        position = options.position;
        title = options.title;
        rotation = options.rotation;
        visible = options.visible;
        draggable = options.draggable;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
