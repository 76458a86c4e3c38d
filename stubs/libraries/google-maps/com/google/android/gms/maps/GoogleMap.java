// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * A Google map. Only Google Play services make one (SupportMapFragment#getMapAsync), so none is
 * ever made here; every call on it fails.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private GoogleMap() {
    }

    private static UnsupportedOperationException noMap() {
        return new UnsupportedOperationException("No Google map without Google Play services.");
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        throw noMap();
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        throw noMap();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        throw noMap();
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        throw noMap();
    }

    public UiSettings getUiSettings() {
        throw noMap();
    }

    public Projection getProjection() {
        throw noMap();
    }

    public void setMapType(int type) {
        throw noMap();
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        throw noMap();
    }

    public float getMaxZoomLevel() {
        throw noMap();
    }

    public float getMinZoomLevel() {
        throw noMap();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        throw noMap();
    }

    public CameraPosition getCameraPosition() {
        throw noMap();
    }

    public void moveCamera(CameraUpdate update) {
        throw noMap();
    }

    public void animateCamera(CameraUpdate update) {
        throw noMap();
    }

    public Marker addMarker(MarkerOptions options) {
        throw noMap();
    }

    public Circle addCircle(CircleOptions options) {
        throw noMap();
    }

    public Polyline addPolyline(PolylineOptions options) {
        throw noMap();
    }

    public Polygon addPolygon(PolygonOptions options) {
        throw noMap();
    }

    public void clear() {
        throw noMap();
    }
}
