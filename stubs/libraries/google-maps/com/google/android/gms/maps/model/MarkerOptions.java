// Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    float rotation;
    boolean visible = true;
    boolean draggable;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
