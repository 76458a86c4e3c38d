// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A Google map without its engine: it keeps in memory what is put on it (markers, lines,
 * polygons, circles, tile overlays), its type, padding, UI settings and camera, and draws nothing.
 * A camera update sets the camera at once. The projection is plain Web Mercator over the map's
 * view (SupportMapFragment), whose taps and long presses reach the click listeners.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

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

    private final List<Object> shapes = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private View view;
    private int mapType = 1;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    GoogleMap() {
    }

    /**
     * The view the map shows in; its size sets the projection.
     */
    void setView(View view) {
        this.view = view;
    }

    void onTap(float x, float y) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onLongPress(float x, float y) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    /**
     * Only stored: this stub never calls it, unlike Google Maps, which calls it when a marker is
     * tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Only stored: markers are never dragged in this stub, so its methods are never called, unlike
     * Google Maps, which reports long-press drags of draggable markers.
     */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, paddingLeft + (width() - paddingLeft - paddingRight) / 2f,
                paddingTop + (height() - paddingTop - paddingBottom) / 2f, width(), height(), density());
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return add(new TileOverlay(options, shapes));
    }

    /**
     * Always 21 in this stub, unlike Google Maps, where the highest zoom depends on the map type
     * and the place shown.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else if (update.bounds != null) {
            camera = fit(update.bounds, update.padding);
        } else {
            camera = new CameraPosition(update.target, update.zoom == null ? camera.zoom : update.zoom, camera.tilt, camera.bearing);
        }
        camera = new CameraPosition(camera.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)), camera.tilt, camera.bearing);
    }

    /**
     * No animation is drawn: the camera is where the update takes it at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Accepts options with no position in this stub, unlike Google Maps, which throws
     * IllegalArgumentException when the position is null.
     */
    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options, shapes));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, shapes));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options, shapes));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options, shapes));
    }

    public void clear() {
        shapes.clear();
    }

    private <T> T add(T shape) {
        shapes.add(shape);
        return shape;
    }

    /**
     * The camera that shows the bounds whole, with the padding, in the map's view; like the engine,
     * it needs the view laid out.
     */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        if (width() == 0 || height() == 0) {
            throw new IllegalStateException("Map size can't be 0: the map's view is not laid out yet.");
        }
        final double west = Projection.x(bounds.southwest.longitude);
        final double east = Projection.x(bounds.northeast.longitude);
        final double north = Projection.y(bounds.northeast.latitude);
        final double south = Projection.y(bounds.southwest.latitude);
        final double world = Projection.TILE_SIZE * density();
        final double width = Math.max(1, width() - paddingLeft - paddingRight - 2 * padding);
        final double height = Math.max(1, height() - paddingTop - paddingBottom - 2 * padding);
        final double scale = Math.min(width / Math.max((east - west) * world, 1e-9), height / Math.max((south - north) * world, 1e-9));
        final LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
        return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)), camera.tilt, camera.bearing);
    }

    private int width() {
        return view == null ? 0 : view.getWidth();
    }

    private int height() {
        return view == null ? 0 : view.getHeight();
    }

    private float density() {
        return view == null ? 1f : view.getResources().getDisplayMetrics().density;
    }
}
