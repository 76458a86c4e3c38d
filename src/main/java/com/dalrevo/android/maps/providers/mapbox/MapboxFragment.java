package com.dalrevo.android.maps.providers.mapbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.maps.circles.CircleInfo;
import com.dalrevo.android.maps.markers.MarkerInfo;
import com.dalrevo.android.maps.markers.PolylineInfo;
import com.dalrevo.android.maps.mission.PathSourceProvider;
import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.maps.providers.ProviderMapFragment;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.variables.FootPrint;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.log.Logger;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The map drawn by the Mapbox SDK (its marker, polyline and polygon annotations). Calls made before
 * the map is ready are dropped; the host redraws once the map-initialized callback fires.
 */
public class MapboxFragment extends SupportMapFragment implements ProviderMapFragment {
    private static final float GO_TO_USER_LOCATION_ZOOM = 17f;
    private static final int CIRCLE_POINTS = 72;
    private static final double EARTH_RADIUS = 6378137.0; // m

    private MapboxMap map;
    private MapboxPrefs mapPrefs;
    private OnMapInitializedCallback onMapInitializedCallback;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnUserLocationListener onUserLocationListener;
    private OnMapTextOverlayUpdateListener textOverlayListener;
    private int zoomToFitPadding = 100;
    private final Map<Marker, MarkerInfo> markers = new HashMap<>();
    private final Map<PolylineInfo, Polyline> polylines = new HashMap<>();
    private final List<LatLng> flightPathPoints = new ArrayList<>();
    private final List<Polygon> polygonsPaths = new ArrayList<>();
    private Polyline flightPath;
    private Polyline missionPath;
    private Polyline droneLeashPath;
    private Polygon realTimeFootprint;

    @Override
    public void onAttach(@NonNull Context context) {
        // The SDK must hold its instance before the map view is made in onCreateView.
        Mapbox.getInstance(context.getApplicationContext(), context.getString(R.string.mapbox_access_token));
        Logger.setLoggerDefinition(new MapboxLogger());
        super.onAttach(context);
        mapPrefs = new MapboxPrefs(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this::setUpMap);
    }

    private void setUpMap(@NonNull MapboxMap mapboxMap) {
        map = mapboxMap;
        map.addOnMapClickListener(point -> {
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(MapboxUtils.latLngToCoord(point));
            }
            return false;
        });
        map.addOnMapLongClickListener(point -> {
            if (onMapLongClickListener != null) {
                onMapLongClickListener.onMapLongClick(MapboxUtils.latLngToCoord(point));
            }
            return false;
        });
        map.setOnMarkerClickListener(marker -> {
            final MarkerInfo markerInfo = markers.get(marker);
            return onMarkerClickListener != null && markerInfo != null && onMarkerClickListener.onMarkerClick(markerInfo);
        });
        map.getUiSettings().setRotateGesturesEnabled(mapPrefs.isMapRotationEnabled());
        loadCameraPosition();
        updateMapType();
        if (onMapInitializedCallback != null) {
            onMapInitializedCallback.onMapInitializedCallback();
        }
    }

    @Override
    public void setOnMapInitializedCallback(OnMapInitializedCallback callback) {
        onMapInitializedCallback = callback;
        if (map != null && callback != null) {
            callback.onMapInitializedCallback();
        }
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    @Override
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    /**
     * The Mapbox annotations give no device location; the listener is kept for the interface.
     */
    @Override
    public void setOnUserLocationListener(OnUserLocationListener listener) {
        onUserLocationListener = listener;
    }

    @Override
    public void updateMapType() {
        if (map == null) {
            return;
        }
        final String style;
        switch (mapPrefs.getMapType()) {
            case MAP_TYPE_NORMAL:
                style = Style.MAPBOX_STREETS;
                break;
            case MAP_TYPE_HYBRID:
                style = Style.SATELLITE_STREETS;
                break;
            case MAP_TYPE_TERRAIN:
                style = Style.OUTDOORS;
                break;
            case MAP_TYPE_SATELLITE:
            default:
                style = Style.SATELLITE;
                break;
        }
        map.setStyle(style);
    }

    @Override
    public float getMaxZoomLevel() {
        return map == null ? 0 : (float) map.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return map == null ? 0 : (float) map.getMinZoomLevel();
    }

    @Override
    public float getGoToUserLocationZoom() {
        return GO_TO_USER_LOCATION_ZOOM;
    }

    @Override
    public void setZoomToFitPadding(int i) {
        zoomToFitPadding = i;
    }

    @Override
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * Mapbox annotations cannot be dragged; the listener is kept for the interface.
     */
    @Override
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    @Override
    public void setOnMapTextOverlayUpdateListener(OnMapTextOverlayUpdateListener listener) {
        textOverlayListener = listener;
    }

    @Override
    public void setMapPadding(int top, int bottom, int left, int right) {
        if (map != null) {
            map.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public Float getMapBearing() {
        return map == null ? null : (float) map.getCameraPosition().bearing;
    }

    @Override
    public float getMapZoomLevel() {
        return map == null ? 0 : (float) map.getCameraPosition().zoom;
    }

    @Override
    public LatLong getMapCenter() {
        return map == null ? null : MapboxUtils.latLngToCoord(map.getCameraPosition().target);
    }

    @Override
    public void lockMapPosition(boolean lock) {
        if (map != null) {
            map.getUiSettings().setScrollGesturesEnabled(!lock);
        }
    }

    @Override
    public void addMarker(MarkerInfo markerInfo, boolean animateMarker) {
        addMarker(markerInfo);
    }

    @Override
    public void addMarker(MarkerInfo markerInfo) {
        if (map == null || markerInfo == null || markerInfo.getPosition() == null) {
            return;
        }
        final ProxyMapboxMarker proxy = new ProxyMapboxMarker(markerInfo);
        markerInfo.setProxyMarker(proxy);
        proxy.setVisible(markerInfo.isVisible());
    }

    @Override
    public void addMarkers(List<MarkerInfo> markerInfoList) {
        addMarkers(markerInfoList, false);
    }

    @Override
    public void addMarkers(List<MarkerInfo> markerInfoList, boolean animateMarkers) {
        for (MarkerInfo markerInfo : markerInfoList) {
            addMarker(markerInfo, animateMarkers);
        }
    }

    @Override
    public void removeMarker(MarkerInfo marker) {
        if (marker != null) {
            marker.removeProxyMarker();
        }
    }

    @Override
    public void removeMarkers(Collection<MarkerInfo> markers) {
        for (MarkerInfo marker : markers) {
            removeMarker(marker);
        }
    }

    @Override
    public void clearMarkers() {
        for (MarkerInfo markerInfo : new ArrayList<>(markers.values())) {
            markerInfo.removeProxyMarker();
        }
        markers.clear();
    }

    @Override
    public void addCircle(CircleInfo circleInfo) {
        if (map == null || circleInfo == null || circleInfo.getCenter() == null) {
            return;
        }
        final ProxyMapboxCircle proxy = new ProxyMapboxCircle(circleInfo);
        circleInfo.setProxyCircle(proxy);
        proxy.draw();
    }

    @Override
    public void removeCircle(CircleInfo circleInfo) {
        if (circleInfo != null) {
            circleInfo.removeProxyCircle();
        }
    }

    @Override
    public void updateCamera(LatLong center, Float zoomLevel) {
        if (map == null || center == null) {
            return;
        }
        if (zoomLevel == null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(MapboxUtils.coordToLatLng(center)));
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(MapboxUtils.coordToLatLng(center), zoomLevel));
        }
    }

    @Override
    public void updateCameraBearing(float bearing) {
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.bearingTo(bearing));
        }
    }

    /**
     * The path's points are screen pixels (latitude = x, longitude = y), turned into map
     * coordinates.
     */
    @Override
    public List<LatLong> projectPathIntoMap(List<LatLong> path) {
        final List<LatLong> coords = new ArrayList<>();
        if (map == null) {
            return coords;
        }
        for (LatLong point : path) {
            final LatLng latLng = map.getProjection().fromScreenLocation(
                    new PointF((float) point.getLatitude(), (float) point.getLongitude()));
            coords.add(MapboxUtils.latLngToCoord(latLng));
        }
        return coords;
    }

    @Override
    public void zoomToFitMyLocation(List<LatLong> points) {
        zoomToFit(points);
    }

    @Override
    public void zoomToFit(List<LatLong> points) {
        if (map == null || points == null || points.isEmpty()) {
            return;
        }
        if (points.size() == 1) {
            goToLocation(points.get(0));
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                MapboxUtils.getBounds(MapboxUtils.coordToLatLng(points)), zoomToFitPadding));
    }

    @Override
    public void goToLocation(LatLong location, Float zoom) {
        updateCamera(location, zoom);
    }

    @Override
    public void goToLocation(LatLong location) {
        updateCamera(location, null);
    }

    @Override
    public void loadCameraPosition() {
        if (map == null) {
            return;
        }
        final android.content.SharedPreferences prefs = mapPrefs.prefs;
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(prefs.getFloat(MapPrefs.PREF_MAP_CAMERA_LAT, MapPrefs.DEFAULT_MAP_CAMERA_LAT),
                        prefs.getFloat(MapPrefs.PREF_MAP_CAMERA_LON, MapPrefs.DEFAULT_MAP_CAMERA_LON)))
                .bearing(prefs.getFloat(MapPrefs.PREF_MAP_CAMERA_BEARING, MapPrefs.DEFAULT_MAP_CAMERA_BEARING))
                .tilt(prefs.getFloat(MapPrefs.PREF_MAP_CAMERA_TILT, MapPrefs.DEFAULT_MAP_CAMERA_TILT))
                .zoom(prefs.getFloat(MapPrefs.PREF_MAP_CAMERA_ZOOM, MapPrefs.DEFAULT_MAP_CAMERA_ZOOM))
                .build()));
    }

    @Override
    public void saveCameraPosition() {
        if (map == null) {
            return;
        }
        final CameraPosition camera = map.getCameraPosition();
        mapPrefs.saveMapCameraPosition((float) camera.target.getLatitude(), (float) camera.target.getLongitude(),
                (float) camera.bearing, (float) camera.tilt, (float) camera.zoom);
    }

    @Override
    public void goToDroneLocation(VehicleModel myDrone) {
        if (myDrone == null) {
            return;
        }
        final LatLongAlt position = myDrone.position.asLatLonAlt();
        if (position != null && position.isValid()) {
            goToLocation(position, getMapZoomLevel());
        }
    }

    @Override
    public void updateDroneLeashPath(PathSourceProvider points) {
        droneLeashPath = replacePolyline(droneLeashPath, points.getPathPoints(), DRONE_LEASH_DEFAULT_COLOR, DRONE_LEASH_DEFAULT_WIDTH);
    }

    @Override
    public void addFlightPathPoint(LatLongAlt location) {
        if (map == null || location == null) {
            return;
        }
        flightPathPoints.add(MapboxUtils.coordToLatLng(location));
        if (flightPath == null) {
            flightPath = map.addPolyline(new PolylineOptions().addAll(flightPathPoints)
                    .color(FLIGHT_PATH_DEFAULT_COLOR).width(FLIGHT_PATH_DEFAULT_WIDTH));
        } else {
            flightPath.setPoints(new ArrayList<>(flightPathPoints));
        }
    }

    @Override
    public void updateMissionPath(PathSourceProvider points) {
        missionPath = replacePolyline(missionPath, points.getPathPoints(), MISSION_PATH_DEFAULT_COLOR, MISSION_PATH_DEFAULT_WIDTH);
    }

    @Override
    public void updateRealTimeFootprint(FootPrint footprint) {
        if (map == null) {
            return;
        }
        if (realTimeFootprint != null) {
            map.removePolygon(realTimeFootprint);
            realTimeFootprint = null;
        }
        if (footprint != null && !footprint.getVertices().isEmpty()) {
            realTimeFootprint = map.addPolygon(footprintOptions(footprint));
        }
    }

    @Override
    public void addCameraFootprint(FootPrint footprint) {
        if (map != null && footprint != null && !footprint.getVertices().isEmpty()) {
            map.addPolygon(footprintOptions(footprint));
        }
    }

    @Override
    public void addPolyline(PolylineInfo pi) {
        if (map == null || pi == null) {
            return;
        }
        removePolyline(pi);
        polylines.put(pi, map.addPolyline(new PolylineOptions().addAll(MapboxUtils.coordToLatLng(pi.getPoints()))
                .color(pi.getColor()).width(pi.getWidth())));
    }

    @Override
    public void removePolyline(PolylineInfo pi) {
        final Polyline polyline = polylines.remove(pi);
        if (map != null && polyline != null) {
            map.removePolyline(polyline);
        }
    }

    @Override
    public void clearPolylines() {
        for (PolylineInfo pi : new ArrayList<>(polylines.keySet())) {
            removePolyline(pi);
        }
    }

    @Override
    public void updatePolygonsPaths(List<List<LatLong>> polygonsLatLongs) {
        if (map == null) {
            return;
        }
        for (Polygon polygon : polygonsPaths) {
            map.removePolygon(polygon);
        }
        polygonsPaths.clear();
        for (List<LatLong> polygonLatLongs : polygonsLatLongs) {
            polygonsPaths.add(map.addPolygon(new PolygonOptions().addAll(MapboxUtils.coordToLatLng(polygonLatLongs))
                    .strokeColor(POLYGONS_PATH_DEFAULT_COLOR).fillColor(0)));
        }
    }

    @Override
    public void clearFlightPath() {
        flightPathPoints.clear();
        if (map != null && flightPath != null) {
            map.removePolyline(flightPath);
        }
        flightPath = null;
    }

    @Override
    public void clearAll() {
        clearMarkers();
        clearPolylines();
        flightPathPoints.clear();
        polygonsPaths.clear();
        flightPath = null;
        missionPath = null;
        droneLeashPath = null;
        realTimeFootprint = null;
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public MapProviderType getProvider() {
        return MapProviderType.MAPBOX_MAP;
    }

    /**
     * Turns the map to the given heading when map rotation is enabled in the settings.
     */
    @Override
    public void updateBearing(float angle) {
        if (mapPrefs != null && mapPrefs.isMapRotationEnabled()) {
            updateCameraBearing(angle);
        }
    }

    @Override
    public VisibleMapArea getVisibleMapArea() {
        if (map == null) {
            return null;
        }
        final VisibleRegion region = map.getProjection().getVisibleRegion();
        return new VisibleMapArea(MapboxUtils.latLngToCoord(region.farLeft), MapboxUtils.latLngToCoord(region.nearLeft),
                MapboxUtils.latLngToCoord(region.nearRight), MapboxUtils.latLngToCoord(region.farRight));
    }

    /**
     * Offline, the SDK serves its cached tiles only; the text overlay tells the user so.
     */
    @Override
    public void switchToOfflineMode(boolean value) {
        Mapbox.setConnected(!value);
        if (textOverlayListener != null) {
            textOverlayListener.onMapTextOverlayUpdate(value ? Integer.valueOf(R.string.maps_offline_mode) : null);
        }
    }

    private Polyline replacePolyline(Polyline old, List<LatLong> points, int color, float width) {
        if (map == null) {
            return old;
        }
        if (old != null) {
            map.removePolyline(old);
        }
        if (points == null || points.isEmpty()) {
            return null;
        }
        return map.addPolyline(new PolylineOptions().addAll(MapboxUtils.coordToLatLng(points)).color(color).width(width));
    }

    private static PolygonOptions footprintOptions(FootPrint footprint) {
        return new PolygonOptions().addAll(MapboxUtils.coordToLatLng(footprint.getVertices()))
                .fillColor(FOOTPRINT_FILL_COLOR).strokeColor(FOOTPRINT_FILL_COLOR);
    }

    private Icon getIcon(int drawableRes) {
        final Drawable drawable = drawableRes == 0 ? null : ContextCompat.getDrawable(requireContext(), drawableRes);
        if (drawable == null) {
            return IconFactory.getInstance(requireContext()).defaultMarker();
        }
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return IconFactory.getInstance(requireContext()).fromBitmap(bitmap);
    }

    /**
     * A marker on the map; hiding it takes the annotation off the map, showing it adds it again.
     * Mapbox annotations cannot turn, so the rotation is not drawn.
     */
    private class ProxyMapboxMarker implements MarkerInfo.ProxyMarker {
        private final MarkerInfo markerInfo;
        private Marker marker;

        ProxyMapboxMarker(MarkerInfo markerInfo) {
            this.markerInfo = markerInfo;
        }

        @Override
        public void setPosition(LatLong position) {
            if (marker != null && position != null) {
                marker.setPosition(MapboxUtils.coordToLatLng(position));
            }
        }

        @Override
        public void setTitle(String title) {
            if (marker != null) {
                marker.setTitle(title);
            }
        }

        @Override
        public void setRotation(float rotation) {
            Timber.v("Mapbox markers keep their heading (%s).", rotation);
        }

        @Override
        public void setVisible(boolean isVisible) {
            if (map == null) {
                return;
            }
            if (isVisible && marker == null && markerInfo.getPosition() != null) {
                marker = map.addMarker(new MarkerOptions()
                        .position(MapboxUtils.coordToLatLng(markerInfo.getPosition()))
                        .title(markerInfo.getTitle())
                        .icon(getIcon(markerInfo.getIcon())));
                markers.put(marker, markerInfo);
            } else if (!isVisible && marker != null) {
                removeMarker();
            }
        }

        @Override
        public void removeMarker() {
            if (marker != null) {
                markers.remove(marker);
                if (map != null) {
                    map.removeMarker(marker);
                }
                marker = null;
            }
        }
    }

    /**
     * A circle drawn as a polygon of CIRCLE_POINTS corners around its center.
     */
    private class ProxyMapboxCircle implements CircleInfo.ProxyCircle {
        private final CircleInfo circleInfo;
        private Polygon polygon;
        private LatLong center;
        private double radius;
        private int fillColor;
        private int strokeColor;
        private boolean visible;

        ProxyMapboxCircle(CircleInfo circleInfo) {
            this.circleInfo = circleInfo;
            center = circleInfo.getCenter();
            radius = circleInfo.getRadius();
            visible = circleInfo.isEnabled();
            fillColor = circleInfo.getFillColorRes() == 0 ? 0 : getResources().getColor(circleInfo.getFillColorRes());
            strokeColor = circleInfo.getStrokeColorRes() == 0 ? 0 : getResources().getColor(circleInfo.getStrokeColorRes());
        }

        void draw() {
            if (polygon != null && map != null) {
                map.removePolygon(polygon);
            }
            polygon = null;
            if (!visible || map == null || center == null) {
                return;
            }
            final List<LatLng> points = new ArrayList<>(CIRCLE_POINTS);
            final double lat = Math.toRadians(center.getLatitude());
            final double lon = Math.toRadians(center.getLongitude());
            final double d = radius / EARTH_RADIUS;
            for (int i = 0; i < CIRCLE_POINTS; i++) {
                final double bearing = 2 * Math.PI * i / CIRCLE_POINTS;
                final double pLat = Math.asin(Math.sin(lat) * Math.cos(d) + Math.cos(lat) * Math.sin(d) * Math.cos(bearing));
                final double pLon = lon + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat),
                        Math.cos(d) - Math.sin(lat) * Math.sin(pLat));
                points.add(new LatLng(Math.toDegrees(pLat), Math.toDegrees(pLon)));
            }
            polygon = map.addPolygon(new PolygonOptions().addAll(points).fillColor(fillColor).strokeColor(strokeColor));
        }

        @Override
        public void setVisible(boolean isVisible) {
            visible = isVisible;
            draw();
        }

        @Override
        public void setFillColor(int color) {
            fillColor = color;
            draw();
        }

        @Override
        public void setStrokeColor(int color) {
            strokeColor = color;
            draw();
        }

        @Override
        public void setStrokeWidth(float width) {
            Timber.v("Mapbox polygons have a fixed stroke (%s).", width);
        }

        @Override
        public void setRadius(double radius) {
            this.radius = radius;
            draw();
        }

        @Override
        public void setCenter(LatLong center) {
            this.center = center;
            draw();
        }

        @Override
        public void removeCircle() {
            visible = false;
            draw();
        }
    }
}
