/*
 * Provides default, SDK-independent behaviour for the map contract. All state lives in the
 * Overlays object returned by getOverlays, and only the abstract drawing and camera calls touch
 * the SDK. Drawing methods first check isMapReady and convert LatLong through toLatLng or
 * toLatLngs. They erase any previous SDK object before drawing its replacement, then store the new
 * handle back in Overlays. Host listeners are stored by the setters and invoked through Overlays'
 * dispatch methods, while clearAll drops every handle and leaves the actual wiping to clearMap.
 */
package com.dalrevo.android.maps.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.maps.circles.CircleInfo;
import com.dalrevo.android.maps.markers.MarkerInfo;
import com.dalrevo.android.maps.markers.PolylineInfo;
import com.dalrevo.android.maps.mission.PathSourceProvider;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.variables.FootPrint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The part of a ProviderMapFragment that is the same on every map SDK: the host's listeners, the
 * markers on the map, the flight, mission and leash paths, the footprints, the polylines and the
 * polygons. The SDK's fragment keeps them in its Overlays and draws them through the few SDK calls
 * declared here. M, L, P and C are the SDK's marker, polyline, polygon and coordinate types.
 * Calls made before the map is ready are dropped.
 */
public interface SdkMapFragment<M, L, P, C> extends ProviderMapFragment {
    /**
     * This is the zoom returned by getGoToUserLocationZoom.
     */
    float GO_TO_USER_LOCATION_ZOOM = 17f;

    /**
     * The defaults store state here and read it back later, so this must return the same object on
     * every call.
     */
    Overlays<M, L, P, C> getOverlays();

    MapPrefs getMapPrefs();

    /**
     * Most defaults do nothing, or return early, until this is true.
     */
    boolean isMapReady();

    C toLatLng(LatLong coord);

    List<C> toLatLngs(List<LatLong> coords);

    /**
     * The returned handle is kept in Overlays and later passed to setPolylinePoints or
     * erasePolyline.
     */
    L drawPolyline(List<C> points, int color, float width);

    void setPolylinePoints(L polyline, List<C> points);

    void erasePolyline(L polyline);

    P drawPolygon(List<C> points, int fillColor, int strokeColor, float strokeWidth);

    void erasePolygon(P polygon);

    /**
     * This is fed by loadCameraPosition with values from the stored preferences.
     */
    void moveCamera(float lat, float lon, float bearing, float tilt, float zoom);

    /**
     * Moves the camera so that all the points (two or more) show.
     */
    void zoomToBounds(List<LatLong> points);

    /**
     * The map coordinate under the screen pixel (x, y).
     */
    LatLong fromScreenLocation(double x, double y);

    /**
     * Takes everything off the ready map.
     */
    void clearMap();

    /**
     * The end of the map's set-up: the stored camera, the map type, then the host's callback.
     */
    default void finishMapSetUp() {
        // The stored camera is restored before the map type and the callback, so the callback sees
        // the restored view. loadCameraPosition does nothing unless the map is ready.
        loadCameraPosition();
        updateMapType();
        if (getOverlays().onMapInitializedCallback != null) {
            getOverlays().onMapInitializedCallback.onMapInitializedCallback();
        }
    }

    @Override
    default void setOnMapInitializedCallback(OnMapInitializedCallback callback) {
        getOverlays().onMapInitializedCallback = callback;
        // A callback set after the map is ready fires at once; one set before waits for
        // finishMapSetUp.
        if (isMapReady() && callback != null) {
            callback.onMapInitializedCallback();
        }
    }

    @Override
    default void setOnMapClickListener(OnMapClickListener listener) {
        getOverlays().onMapClickListener = listener;
    }

    @Override
    default void setOnMapLongClickListener(OnMapLongClickListener listener) {
        getOverlays().onMapLongClickListener = listener;
    }

    /**
     * The map's own location layer is not used; the listener is kept for the interface.
     */
    @Override
    default void setOnUserLocationListener(OnUserLocationListener listener) {
        getOverlays().onUserLocationListener = listener;
    }

    @Override
    default float getGoToUserLocationZoom() {
        return GO_TO_USER_LOCATION_ZOOM;
    }

    @Override
    default void setZoomToFitPadding(int padding) {
        // The padding is only stored here and defaults to 100.
        getOverlays().zoomToFitPadding = padding;
    }

    @Override
    default void setOnMarkerClickListener(OnMarkerClickListener listener) {
        getOverlays().onMarkerClickListener = listener;
    }

    @Override
    default void setOnMarkerDragListener(OnMarkerDragListener listener) {
        getOverlays().onMarkerDragListener = listener;
    }

    @Override
    default void setOnMapTextOverlayUpdateListener(OnMapTextOverlayUpdateListener listener) {
        getOverlays().textOverlayListener = listener;
    }

    @Override
    default void addMarker(MarkerInfo markerInfo, boolean animateMarker) {
        // The animate flag is ignored, and every marker goes through addMarker(MarkerInfo).
        addMarker(markerInfo);
    }

    @Override
    default void addMarkers(List<MarkerInfo> markerInfoList) {
        // Markers added without a flag are not animated.
        addMarkers(markerInfoList, false);
    }

    @Override
    default void addMarkers(List<MarkerInfo> markerInfoList, boolean animateMarkers) {
        for (MarkerInfo markerInfo : markerInfoList) {
            addMarker(markerInfo, animateMarkers);
        }
    }

    @Override
    default void removeMarker(MarkerInfo marker) {
        if (marker != null) {
            // This removes the proxy only, without touching Overlays.markers.
            marker.removeProxyMarker();
        }
    }

    @Override
    default void removeMarkers(Collection<MarkerInfo> markers) {
        for (MarkerInfo marker : markers) {
            removeMarker(marker);
        }
    }

    @Override
    default void clearMarkers() {
        final Map<M, MarkerInfo> markers = getOverlays().markers;
        // Iterating a copy keeps the loop intact if removing a proxy changes the map. The map is
        // emptied afterwards in any case.
        for (MarkerInfo markerInfo : new ArrayList<>(markers.values())) {
            markerInfo.removeProxyMarker();
        }
        markers.clear();
    }

    @Override
    default void removeCircle(CircleInfo circleInfo) {
        if (circleInfo != null) {
            circleInfo.removeProxyCircle();
        }
    }

    /**
     * The path's points are screen pixels (latitude = x, longitude = y), turned into map
     * coordinates.
     */
    @Override
    default List<LatLong> projectPathIntoMap(List<LatLong> path) {
        // When the map is not ready, this returns an empty list rather than null.
        final List<LatLong> coords = new ArrayList<>();
        if (!isMapReady()) {
            return coords;
        }
        for (LatLong point : path) {
            coords.add(fromScreenLocation(point.getLatitude(), point.getLongitude()));
        }
        return coords;
    }

    @Override
    default void zoomToFitMyLocation(List<LatLong> points) {
        // No user location is added to the points.
        zoomToFit(points);
    }

    @Override
    default void zoomToFit(List<LatLong> points) {
        // Null or empty input does nothing, and a single point just centres on it with no zoom
        // given. Only two or more points reach zoomToBounds, matching its precondition.
        if (!isMapReady() || points == null || points.isEmpty()) {
            return;
        }
        if (points.size() == 1) {
            goToLocation(points.get(0));
            return;
        }
        zoomToBounds(points);
    }

    @Override
    default void goToLocation(LatLong location, Float zoom) {
        updateCamera(location, zoom);
    }

    @Override
    default void goToLocation(LatLong location) {
        updateCamera(location, null);
    }

    @Override
    default void loadCameraPosition() {
        if (!isMapReady()) {
            return;
        }
        // Each camera value falls back to its MapPrefs default when it is not stored.
        final SharedPreferences prefs = getMapPrefs().prefs;
        moveCamera(prefs.getFloat(MapPrefs.PREF_MAP_CAMERA_LAT, MapPrefs.DEFAULT_MAP_CAMERA_LAT),
                prefs.getFloat(MapPrefs.PREF_MAP_CAMERA_LON, MapPrefs.DEFAULT_MAP_CAMERA_LON),
                prefs.getFloat(MapPrefs.PREF_MAP_CAMERA_BEARING, MapPrefs.DEFAULT_MAP_CAMERA_BEARING),
                prefs.getFloat(MapPrefs.PREF_MAP_CAMERA_TILT, MapPrefs.DEFAULT_MAP_CAMERA_TILT),
                prefs.getFloat(MapPrefs.PREF_MAP_CAMERA_ZOOM, MapPrefs.DEFAULT_MAP_CAMERA_ZOOM));
    }

    @Override
    default void goToDroneLocation(VehicleModel myDrone) {
        if (myDrone == null) {
            return;
        }
        // A missing or invalid position leaves the camera where it is. Otherwise the current map
        // zoom is kept.
        final LatLongAlt position = myDrone.position.asLatLonAlt();
        if (position != null && position.isValid()) {
            goToLocation(position, getMapZoomLevel());
        }
    }

    @Override
    default void updateDroneLeashPath(PathSourceProvider points) {
        final Overlays<M, L, P, C> overlays = getOverlays();
        // replacePolyline returns the new handle, or null for an empty path, and it is stored back
        // so the next update erases it.
        overlays.droneLeashPath = replacePolyline(overlays.droneLeashPath, points.getPathPoints(),
                DRONE_LEASH_DEFAULT_COLOR, DRONE_LEASH_DEFAULT_WIDTH);
    }

    @Override
    default void addFlightPathPoint(LatLongAlt location) {
        // Points that arrive before the map is ready are dropped and not replayed.
        if (!isMapReady() || location == null) {
            return;
        }
        final Overlays<M, L, P, C> overlays = getOverlays();
        // The whole point list is resent each time, so the first point draws the polyline and
        // later points update it in place.
        overlays.flightPathPoints.add(toLatLng(location));
        if (overlays.flightPath == null) {
            overlays.flightPath = drawPolyline(overlays.flightPathPoints, FLIGHT_PATH_DEFAULT_COLOR, FLIGHT_PATH_DEFAULT_WIDTH);
        } else {
            setPolylinePoints(overlays.flightPath, overlays.flightPathPoints);
        }
    }

    @Override
    default void updateMissionPath(PathSourceProvider points) {
        final Overlays<M, L, P, C> overlays = getOverlays();
        overlays.missionPath = replacePolyline(overlays.missionPath, points.getPathPoints(),
                MISSION_PATH_DEFAULT_COLOR, MISSION_PATH_DEFAULT_WIDTH);
    }

    @Override
    default void updateRealTimeFootprint(FootPrint footprint) {
        if (!isMapReady()) {
            return;
        }
        final Overlays<M, L, P, C> overlays = getOverlays();
        // The previous footprint is erased first, and a null or empty footprint leaves none drawn.
        if (overlays.realTimeFootprint != null) {
            erasePolygon(overlays.realTimeFootprint);
            overlays.realTimeFootprint = null;
        }
        if (footprint != null && !footprint.getVertices().isEmpty()) {
            overlays.realTimeFootprint = drawFootprint(footprint);
        }
    }

    @Override
    default void addCameraFootprint(FootPrint footprint) {
        if (isMapReady() && footprint != null && !footprint.getVertices().isEmpty()) {
            // The returned polygon is not stored in Overlays, so no later call here erases it on
            // its own.
            drawFootprint(footprint);
        }
    }

    @Override
    default void addPolyline(PolylineInfo pi) {
        if (!isMapReady() || pi == null) {
            return;
        }
        // Removing first makes re-adding an equal PolylineInfo replace its drawing instead of
        // leaving two on the map.
        removePolyline(pi);
        getOverlays().polylines.put(pi, drawPolyline(toLatLngs(pi.getPoints()), pi.getColor(), pi.getWidth()));
    }

    @Override
    default void removePolyline(PolylineInfo pi) {
        // Nothing happens for a PolylineInfo that was never added or is already gone.
        final L polyline = getOverlays().polylines.remove(pi);
        if (polyline != null) {
            erasePolyline(polyline);
        }
    }

    @Override
    default void clearPolylines() {
        // A copy of the keys is iterated because removePolyline deletes from the map during the
        // loop.
        for (PolylineInfo pi : new ArrayList<>(getOverlays().polylines.keySet())) {
            removePolyline(pi);
        }
    }

    @Override
    default void updatePolygonsPaths(List<List<LatLong>> polygonsLatLongs) {
        if (!isMapReady()) {
            return;
        }
        final List<P> polygonsPaths = getOverlays().polygonsPaths;
        // Every polygon is erased and the list rebuilt, so passing an empty list removes them all.
        for (P polygon : polygonsPaths) {
            erasePolygon(polygon);
        }
        polygonsPaths.clear();
        for (List<LatLong> polygonLatLongs : polygonsLatLongs) {
            // Fill colour 0 is fully transparent, so only the outline shows.
            polygonsPaths.add(drawPolygon(toLatLngs(polygonLatLongs), 0, POLYGONS_PATH_DEFAULT_COLOR, POLYGONS_PATH_DEFAULT_WIDTH));
        }
    }

    @Override
    default void clearFlightPath() {
        final Overlays<M, L, P, C> overlays = getOverlays();
        // Clearing the points makes the next addFlightPathPoint start a new polyline rather than
        // extend the old one.
        overlays.flightPathPoints.clear();
        if (overlays.flightPath != null) {
            erasePolyline(overlays.flightPath);
        }
        overlays.flightPath = null;
    }

    @Override
    default void clearAll() {
        // Markers and polylines are removed one by one. The remaining handles are only forgotten,
        // and clearMap, called last, takes the drawings off the map.
        clearMarkers();
        clearPolylines();
        final Overlays<M, L, P, C> overlays = getOverlays();
        overlays.flightPathPoints.clear();
        overlays.polygonsPaths.clear();
        overlays.flightPath = null;
        overlays.missionPath = null;
        overlays.droneLeashPath = null;
        overlays.realTimeFootprint = null;
        clearMap();
    }

    /**
     * Turns the map to the given heading when map rotation is enabled in the settings.
     */
    @Override
    default void updateBearing(float angle) {
        final MapPrefs mapPrefs = getMapPrefs();
        // When there are no preferences, the bearing stays unchanged.
        if (mapPrefs != null && mapPrefs.isMapRotationEnabled()) {
            updateCameraBearing(angle);
        }
    }

    /**
     * Before the map is ready, the old handle is returned unchanged and nothing is erased. With no
     * points, the old line is erased and null is returned.
     */
    private L replacePolyline(L old, List<LatLong> points, int color, float width) {
        if (!isMapReady()) {
            return old;
        }
        if (old != null) {
            erasePolyline(old);
        }
        if (points == null || points.isEmpty()) {
            return null;
        }
        return drawPolyline(toLatLngs(points), color, width);
    }

    private P drawFootprint(FootPrint footprint) {
        // Fill and stroke share one colour.
        return drawPolygon(toLatLngs(footprint.getVertices()), FOOTPRINT_FILL_COLOR, FOOTPRINT_FILL_COLOR, FOOTPRINT_DEFAULT_WIDTH);
    }

    /**
     * The drawable drawn on a bitmap of its own size, for a marker icon; null when there is none.
     */
    static Bitmap drawIcon(Context context, int drawableRes) {
        // Resource 0 returns null without any lookup.
        final Drawable drawable = drawableRes == 0 ? null : ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // Each side is at least 1 because a drawable without an intrinsic size reports -1, and
        // createBitmap rejects sizes below 1.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Bounding the drawable to the full bitmap makes it fill the icon.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * What an SdkMapFragment holds: the host's listeners, the markers by the SDK's marker, and the
     * paths, footprint and polygons it drew.
     */
    class Overlays<M, L, P, C> {
        OnMapInitializedCallback onMapInitializedCallback;
        OnMapClickListener onMapClickListener;
        OnMapLongClickListener onMapLongClickListener;
        OnMarkerClickListener onMarkerClickListener;
        public OnMarkerDragListener onMarkerDragListener;
        OnUserLocationListener onUserLocationListener;
        OnMapTextOverlayUpdateListener textOverlayListener;
        public int zoomToFitPadding = 100;
        /**
         * Keyed by the SDK's marker, so a click reported by the SDK maps back to its MarkerInfo.
         */
        public final Map<M, MarkerInfo> markers = new HashMap<>();
        final Map<PolylineInfo, L> polylines = new HashMap<>();
        /**
         * These are all points since the last clear, in SDK coordinates, and the whole list is
         * sent on each update.
         */
        final List<C> flightPathPoints = new ArrayList<>();
        final List<P> polygonsPaths = new ArrayList<>();
        /**
         * Each handle is null while nothing of that kind is drawn.
         */
        L flightPath;
        L missionPath;
        L droneLeashPath;
        P realTimeFootprint;

        /**
         * The event is dropped when no listener is set.
         */
        public void onMapClick(LatLong point) {
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(point);
            }
        }

        public void onMapLongClick(LatLong point) {
            if (onMapLongClickListener != null) {
                onMapLongClickListener.onMapLongClick(point);
            }
        }

        public boolean onMarkerClick(M marker) {
            final MarkerInfo markerInfo = markers.get(marker);
            // Returns false when there is no listener or the marker is unknown; otherwise it
            // returns the listener's answer.
            return onMarkerClickListener != null && markerInfo != null && onMarkerClickListener.onMarkerClick(markerInfo);
        }

        /**
         * Offline, the text overlay tells the user so.
         */
        public void showOfflineMode(boolean offline) {
            if (textOverlayListener != null) {
                // When online, null is sent in place of a string resource.
                textOverlayListener.onMapTextOverlayUpdate(offline ? Integer.valueOf(R.string.maps_offline_mode) : null);
            }
        }
    }
}
