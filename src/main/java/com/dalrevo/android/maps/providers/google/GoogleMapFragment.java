package com.dalrevo.android.maps.providers.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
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
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.maps.model.VisibleRegion;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * The map drawn by Google Maps. For the geoserver provider the base map is switched off and the
 * geoserver overlay (MapPrefs#getGeoserverUrlTemplate) is drawn as tiles; offline, tiles stored by
 * MapUtils#getTileFile are drawn. Calls made before the map is ready are dropped; the host redraws
 * once the map-initialized callback fires.
 */
public class GoogleMapFragment extends SupportMapFragment implements ProviderMapFragment, OnMapReadyCallback {
    private static final float GO_TO_USER_LOCATION_ZOOM = 17f;
    private static final int TILE_SIZE = 256;

    private GoogleMap map;
    private GoogleMapPrefs mapPrefs;
    private MapProviderType provider = MapProviderType.GOOGLE_MAP;
    private OnMapInitializedCallback onMapInitializedCallback;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnUserLocationListener onUserLocationListener;
    private OnMapTextOverlayUpdateListener textOverlayListener;
    private int zoomToFitPadding = 100;
    private boolean offline;
    private TileOverlay tileOverlay;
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
        super.onAttach(context);
        mapPrefs = new GoogleMapPrefs(context);
        if (mapPrefs.getMapProvider() == MapProviderType.GEOSERVER_MAP) {
            provider = MapProviderType.GEOSERVER_MAP;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(point -> {
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(GoogleMapUtils.latLngToCoord(point));
            }
        });
        map.setOnMapLongClickListener(point -> {
            if (onMapLongClickListener != null) {
                onMapLongClickListener.onMapLongClick(GoogleMapUtils.latLngToCoord(point));
            }
        });
        map.setOnMarkerClickListener(marker -> {
            final MarkerInfo markerInfo = markers.get(marker);
            return onMarkerClickListener != null && markerInfo != null && onMarkerClickListener.onMarkerClick(markerInfo);
        });
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                final MarkerInfo markerInfo = markers.get(marker);
                if (onMarkerDragListener != null && markerInfo != null) {
                    onMarkerDragListener.onMarkerDragStart(markerInfo);
                }
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                final MarkerInfo markerInfo = markers.get(marker);
                if (onMarkerDragListener != null && markerInfo != null) {
                    onMarkerDragListener.onMarkerDrag(markerInfo);
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                final MarkerInfo markerInfo = markers.get(marker);
                if (onMarkerDragListener != null && markerInfo != null) {
                    onMarkerDragListener.onMarkerDragEnd(markerInfo);
                }
            }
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
     * The map's own location layer is not used; the listener is kept for the interface.
     */
    @Override
    public void setOnUserLocationListener(OnUserLocationListener listener) {
        onUserLocationListener = listener;
    }

    /**
     * Google map type from GoogleMapPrefs; the geoserver provider and the offline mode draw their
     * tiles over an empty base map.
     */
    @Override
    public void updateMapType() {
        if (map == null) {
            return;
        }
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
        TileProvider tileProvider = null;
        if (offline) {
            tileProvider = new GoogleOfflineMapTileProvider(requireContext().getApplicationContext());
        } else if (provider == MapProviderType.GEOSERVER_MAP) {
            final String urlTemplate = mapPrefs.getGeoserverUrlTemplate();
            if (urlTemplate != null) {
                tileProvider = new GeoserverTileProvider(urlTemplate);
            } else {
                Timber.w("No geoserver overlay to draw.");
            }
        }
        if (tileProvider != null) {
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
            tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
        } else {
            map.setMapType(mapPrefs.getMapType().getGoogleMapTypeValue());
        }
    }

    @Override
    public float getMaxZoomLevel() {
        return map == null ? 0 : map.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return map == null ? 0 : map.getMinZoomLevel();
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
        return map == null ? null : map.getCameraPosition().bearing;
    }

    @Override
    public float getMapZoomLevel() {
        return map == null ? 0 : map.getCameraPosition().zoom;
    }

    @Override
    public LatLong getMapCenter() {
        return map == null ? null : GoogleMapUtils.latLngToCoord(map.getCameraPosition().target);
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
        final Marker marker = map.addMarker(new MarkerOptions()
                .position(GoogleMapUtils.coordToLatLng(markerInfo.getPosition()))
                .title(markerInfo.getTitle())
                .rotation(markerInfo.getRotation())
                .visible(markerInfo.isVisible())
                .draggable(markerInfo.isDraggable())
                .icon(getIcon(markerInfo.getIcon())));
        markers.put(marker, markerInfo);
        markerInfo.setProxyMarker(new MarkerInfo.ProxyMarker() {
            @Override
            public void setPosition(LatLong position) {
                if (position != null) {
                    marker.setPosition(GoogleMapUtils.coordToLatLng(position));
                }
            }

            @Override
            public void setTitle(String title) {
                marker.setTitle(title);
            }

            @Override
            public void setRotation(float rotation) {
                marker.setRotation(rotation);
            }

            @Override
            public void setVisible(boolean isVisible) {
                marker.setVisible(isVisible);
            }

            @Override
            public void removeMarker() {
                markers.remove(marker);
                marker.remove();
            }
        });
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
        final Circle circle = map.addCircle(new CircleOptions()
                .center(GoogleMapUtils.coordToLatLng(circleInfo.getCenter()))
                .radius(circleInfo.getRadius())
                .fillColor(circleInfo.getFillColorRes() == 0 ? 0 : getResources().getColor(circleInfo.getFillColorRes()))
                .strokeColor(circleInfo.getStrokeColorRes() == 0 ? 0 : getResources().getColor(circleInfo.getStrokeColorRes()))
                .strokeWidth(circleInfo.getStrokeWidth())
                .visible(circleInfo.isEnabled()));
        circleInfo.setProxyCircle(new CircleInfo.ProxyCircle() {
            @Override
            public void setVisible(boolean isVisible) {
                circle.setVisible(isVisible);
            }

            @Override
            public void setFillColor(int color) {
                circle.setFillColor(color);
            }

            @Override
            public void setStrokeColor(int color) {
                circle.setStrokeColor(color);
            }

            @Override
            public void setStrokeWidth(float width) {
                circle.setStrokeWidth(width);
            }

            @Override
            public void setRadius(double radius) {
                circle.setRadius(radius);
            }

            @Override
            public void setCenter(LatLong center) {
                if (center != null) {
                    circle.setCenter(GoogleMapUtils.coordToLatLng(center));
                }
            }

            @Override
            public void removeCircle() {
                circle.remove();
            }
        });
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
            map.animateCamera(CameraUpdateFactory.newLatLng(GoogleMapUtils.coordToLatLng(center)));
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(GoogleMapUtils.coordToLatLng(center), zoomLevel));
        }
    }

    @Override
    public void updateCameraBearing(float bearing) {
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder(map.getCameraPosition()).bearing(bearing).build()));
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
                    new Point((int) point.getLatitude(), (int) point.getLongitude()));
            coords.add(GoogleMapUtils.latLngToCoord(latLng));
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
                GoogleMapUtils.getBounds(GoogleMapUtils.coordToLatLng(points)), zoomToFitPadding));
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
        mapPrefs.saveMapCameraPosition((float) camera.target.latitude, (float) camera.target.longitude,
                camera.bearing, camera.tilt, camera.zoom);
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
        flightPathPoints.add(GoogleMapUtils.coordToLatLng(location));
        if (flightPath == null) {
            flightPath = map.addPolyline(new PolylineOptions().addAll(flightPathPoints)
                    .color(FLIGHT_PATH_DEFAULT_COLOR).width(FLIGHT_PATH_DEFAULT_WIDTH));
        } else {
            flightPath.setPoints(flightPathPoints);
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
            realTimeFootprint.remove();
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
        polylines.put(pi, map.addPolyline(new PolylineOptions().addAll(GoogleMapUtils.coordToLatLng(pi.getPoints()))
                .color(pi.getColor()).width(pi.getWidth())));
    }

    @Override
    public void removePolyline(PolylineInfo pi) {
        final Polyline polyline = polylines.remove(pi);
        if (polyline != null) {
            polyline.remove();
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
            polygon.remove();
        }
        polygonsPaths.clear();
        for (List<LatLong> polygonLatLongs : polygonsLatLongs) {
            polygonsPaths.add(map.addPolygon(new PolygonOptions().addAll(GoogleMapUtils.coordToLatLng(polygonLatLongs))
                    .strokeColor(POLYGONS_PATH_DEFAULT_COLOR).strokeWidth(POLYGONS_PATH_DEFAULT_WIDTH).fillColor(0)));
        }
    }

    @Override
    public void clearFlightPath() {
        flightPathPoints.clear();
        if (flightPath != null) {
            flightPath.remove();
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
        tileOverlay = null;
        if (map != null) {
            map.clear();
            updateMapType();
        }
    }

    @Override
    public MapProviderType getProvider() {
        return provider;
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
        return new VisibleMapArea(GoogleMapUtils.latLngToCoord(region.farLeft), GoogleMapUtils.latLngToCoord(region.nearLeft),
                GoogleMapUtils.latLngToCoord(region.nearRight), GoogleMapUtils.latLngToCoord(region.farRight));
    }

    /**
     * Offline, the tiles stored on the device are drawn; the text overlay tells the user so.
     */
    @Override
    public void switchToOfflineMode(boolean value) {
        if (offline != value) {
            offline = value;
            updateMapType();
        }
        if (textOverlayListener != null) {
            textOverlayListener.onMapTextOverlayUpdate(value ? Integer.valueOf(R.string.maps_offline_mode) : null);
        }
    }

    private Polyline replacePolyline(Polyline old, List<LatLong> points, int color, float width) {
        if (map == null) {
            return old;
        }
        if (old != null) {
            old.remove();
        }
        if (points == null || points.isEmpty()) {
            return null;
        }
        return map.addPolyline(new PolylineOptions().addAll(GoogleMapUtils.coordToLatLng(points)).color(color).width(width));
    }

    private static PolygonOptions footprintOptions(FootPrint footprint) {
        return new PolygonOptions().addAll(GoogleMapUtils.coordToLatLng(footprint.getVertices()))
                .fillColor(FOOTPRINT_FILL_COLOR).strokeColor(FOOTPRINT_FILL_COLOR).strokeWidth(FOOTPRINT_DEFAULT_WIDTH);
    }

    private BitmapDescriptor getIcon(int drawableRes) {
        final Drawable drawable = drawableRes == 0 ? null : ContextCompat.getDrawable(requireContext(), drawableRes);
        if (drawable == null) {
            return BitmapDescriptorFactory.defaultMarker();
        }
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Tiles of the geoserver overlay; the template takes x, y and zoom.
     */
    private static class GeoserverTileProvider extends UrlTileProvider {
        private final String urlTemplate;

        GeoserverTileProvider(String urlTemplate) {
            super(TILE_SIZE, TILE_SIZE);
            this.urlTemplate = urlTemplate;
        }

        @Override
        public URL getTileUrl(int x, int y, int zoom) {
            try {
                return new URL(String.format(Locale.US, urlTemplate, x, y, zoom));
            } catch (MalformedURLException e) {
                Timber.e(e);
                return null;
            }
        }
    }
}
