/*
 * Puts a Mapbox map behind the same SdkMapFragment interface, converting the app's LatLong to
 * Mapbox LatLng through MapboxUtils. onAttach initializes the SDK and the prefs, and onCreate asks
 * for the map. setUpMap stores the map, routes clicks into the shared Overlays and runs
 * finishMapSetUp; until then most methods return early or report 0 or null. Markers and circles
 * are wrapped in proxy classes that keep their own state. The marker proxy takes its annotation
 * off the map while hidden and adds it back when shown, and the circle proxy redraws its computed
 * polygon on every change. The map type becomes a Mapbox style, and offline mode becomes the SDK's
 * connected flag.
 */
package com.dalrevo.android.maps.providers.mapbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.maps.circles.CircleInfo;
import com.dalrevo.android.maps.markers.MarkerInfo;
import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.maps.providers.SdkMapFragment;
import com.dalrevo.android.model.coordinate.LatLong;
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
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The map drawn by the Mapbox SDK (its marker, polyline and polygon annotations). Calls made before
 * the map is ready are dropped; the host redraws once the map-initialized callback fires.
 */
public class MapboxFragment extends SupportMapFragment implements SdkMapFragment<Marker, Polyline, Polygon, LatLng> {
    /**
     * Seventy-two corners put one every 5 degrees of bearing (360 / 72) around the circle.
     */
    private static final int CIRCLE_POINTS = 72;
    /**
     * Radius of the sphere used in draw. A circle's radius divided by it gives the angular
     * distance of each corner from the center.
     */
    private static final double EARTH_RADIUS = 6378137.0; // m

    /**
     * Null until setUpMap runs. The proxies read this field on every call, so they work with the
     * map as soon as it exists.
     */
    private MapboxMap map;
    private MapboxPrefs mapPrefs;
    private final Overlays<Marker, Polyline, Polygon, LatLng> overlays = new Overlays<>();
    /**
     * Shared with Overlays. ProxyMapboxMarker's put and remove calls decide which annotations map
     * back to a MarkerInfo.
     */
    private final Map<Marker, MarkerInfo> markers = overlays.markers;

    @Override
    public void onAttach(@NonNull Context context) {
        // The SDK must hold its instance before the map view is made in onCreateView.
        Mapbox.getInstance(context.getApplicationContext(), context.getString(R.string.mapbox_access_token));
        // Sends the SDK's log output through MapboxLogger.
        Logger.setLoggerDefinition(new MapboxLogger());
        super.onAttach(context);
        // Created after the SDK is set up. setUpMap reads the rotation setting from it, and
        // updateMapType reads the map type.
        mapPrefs = new MapboxPrefs(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpMap runs once the map is ready, which is after onCreate has returned.
        getMapAsync(this::setUpMap);
    }

    private void setUpMap(@NonNull MapboxMap mapboxMap) {
        map = mapboxMap;
        map.addOnMapClickListener(point -> {
            overlays.onMapClick(MapboxUtils.latLngToCoord(point));
            // Returning false leaves the click unconsumed, so Mapbox's own handling still runs
            // after Overlays has seen it.
            return false;
        });
        map.addOnMapLongClickListener(point -> {
            overlays.onMapLongClick(MapboxUtils.latLngToCoord(point));
            return false;
        });
        // Only marker clicks are routed here; this map sets no marker drag listener.
        map.setOnMarkerClickListener(overlays::onMarkerClick);
        map.getUiSettings().setRotateGesturesEnabled(mapPrefs.isMapRotationEnabled());
        finishMapSetUp();
    }

    @Override
    public Overlays<Marker, Polyline, Polygon, LatLng> getOverlays() {
        return overlays;
    }

    @Override
    public MapPrefs getMapPrefs() {
        return mapPrefs;
    }

    @Override
    public boolean isMapReady() {
        return map != null;
    }

    @Override
    public LatLng toLatLng(LatLong coord) {
        return MapboxUtils.coordToLatLng(coord);
    }

    @Override
    public List<LatLng> toLatLngs(List<LatLong> coords) {
        return MapboxUtils.coordToLatLng(coords);
    }

    @Override
    public Polyline drawPolyline(List<LatLng> points, int color, float width) {
        return map.addPolyline(new PolylineOptions().addAll(points).color(color).width(width));
    }

    @Override
    public void setPolylinePoints(Polyline polyline, List<LatLng> points) {
        // A new ArrayList is passed, so the polyline is not handed the caller's list object.
        polyline.setPoints(new ArrayList<>(points));
    }

    @Override
    public void erasePolyline(Polyline polyline) {
        if (map != null) {
            // When no map exists, nothing is removed.
            map.removePolyline(polyline);
        }
    }

    /**
     * Mapbox polygons have a fixed stroke width.
     */
    @Override
    public Polygon drawPolygon(List<LatLng> points, int fillColor, int strokeColor, float strokeWidth) {
        // Only the points, the fill and the stroke colour reach the options; strokeWidth is not
        // used.
        return map.addPolygon(new PolygonOptions().addAll(points).fillColor(fillColor).strokeColor(strokeColor));
    }

    @Override
    public void erasePolygon(Polygon polygon) {
        map.removePolygon(polygon);
    }

    @Override
    public void updateMapType() {
        if (map == null) {
            return;
        }
        final String style;
        // NORMAL maps to streets, HYBRID to satellite with streets, and TERRAIN to outdoors.
        // SATELLITE, and any other type, fall through to plain satellite.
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
        // The SDK reports zoom limits as doubles, which are narrowed to the interface's float; 0
        // means no map yet.
        return map == null ? 0 : (float) map.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return map == null ? 0 : (float) map.getMinZoomLevel();
    }

    @Override
    public void setMapPadding(int top, int bottom, int left, int right) {
        if (map != null) {
            // Mapbox's setPadding takes left, top, right and bottom, so the arguments are
            // reordered from the interface's top, bottom, left, right.
            map.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public Float getMapBearing() {
        // A null bearing means no map yet, which callers can tell apart from a real bearing of 0.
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
            // Only scrolling is locked; other gestures keep their settings.
            map.getUiSettings().setScrollGesturesEnabled(!lock);
        }
    }

    @Override
    public void addMarker(MarkerInfo markerInfo) {
        if (map == null || markerInfo == null || markerInfo.getPosition() == null) {
            // Without a ready map or a position, no proxy is created and the MarkerInfo is left
            // untouched.
            return;
        }
        // The proxy is given to MarkerInfo first, and the annotation appears only when
        // setVisible(true) adds it. An invisible MarkerInfo therefore gets a proxy but no
        // annotation yet.
        final ProxyMapboxMarker proxy = new ProxyMapboxMarker(markerInfo);
        markerInfo.setProxyMarker(proxy);
        proxy.setVisible(markerInfo.isVisible());
    }

    @Override
    public void addCircle(CircleInfo circleInfo) {
        if (map == null || circleInfo == null || circleInfo.getCenter() == null) {
            return;
        }
        final ProxyMapboxCircle proxy = new ProxyMapboxCircle(circleInfo);
        circleInfo.setProxyCircle(proxy);
        // draw adds the polygon now if the circle is enabled. Otherwise nothing shows until
        // setVisible(true).
        proxy.draw();
    }

    @Override
    public void updateCamera(LatLong center, Float zoomLevel) {
        if (map == null || center == null) {
            return;
        }
        if (zoomLevel == null) {
            // A null zoom pans only. A given zoom animates pan and zoom together.
            map.animateCamera(CameraUpdateFactory.newLatLng(MapboxUtils.coordToLatLng(center)));
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(MapboxUtils.coordToLatLng(center), zoomLevel));
        }
    }

    @Override
    public void updateCameraBearing(float bearing) {
        if (map != null) {
            // bearingTo changes only the bearing and leaves target, zoom and tilt as they are.
            map.moveCamera(CameraUpdateFactory.bearingTo(bearing));
        }
    }

    @Override
    public void moveCamera(float lat, float lon, float bearing, float tilt, float zoom) {
        if (map == null) {
            return;
        }
        // Sets all five camera values at once, without animation.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(lat, lon)).bearing(bearing).tilt(tilt).zoom(zoom).build()));
    }

    @Override
    public void zoomToBounds(List<LatLong> points) {
        if (map == null) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                MapboxUtils.getBounds(MapboxUtils.coordToLatLng(points)), overlays.zoomToFitPadding));
    }

    @Override
    public LatLong fromScreenLocation(double x, double y) {
        return map == null ? null
                : MapboxUtils.latLngToCoord(map.getProjection().fromScreenLocation(new PointF((float) x, (float) y)));
    }

    @Override
    public void saveCameraPosition() {
        if (map == null) {
            return;
        }
        final CameraPosition camera = map.getCameraPosition();
        // The SDK's camera values are doubles, narrowed to float for the prefs.
        mapPrefs.saveMapCameraPosition((float) camera.target.getLatitude(), (float) camera.target.getLongitude(),
                (float) camera.bearing, (float) camera.tilt, (float) camera.zoom);
    }

    @Override
    public void clearMap() {
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public MapProviderType getProvider() {
        return MapProviderType.MAPBOX_MAP;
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
        // The SDK's flag is the inverse of offline: offline true sets connected to false.
        Mapbox.setConnected(!value);
        overlays.showOfflineMode(value);
    }

    private Icon getIcon(int drawableRes) {
        final Bitmap bitmap = SdkMapFragment.drawIcon(requireContext(), drawableRes);
        // The SDK's IconFactory wraps the bitmap as a Mapbox Icon, or gives its default marker
        // when drawIcon returns null.
        final IconFactory icons = IconFactory.getInstance(requireContext());
        return bitmap == null ? icons.defaultMarker() : icons.fromBitmap(bitmap);
    }

    /**
     * A marker on the map; hiding it takes the annotation off the map, showing it adds it again.
     * Mapbox annotations cannot turn, so the rotation is not drawn.
     */
    private class ProxyMapboxMarker implements MarkerInfo.ProxyMarker {
        /**
         * Read each time the marker is shown, so the annotation takes the MarkerInfo's current
         * position, title and icon.
         */
        private final MarkerInfo markerInfo;
        /**
         * The annotation now on the map, or null while hidden or removed. Every setter checks it
         * before touching the map.
         */
        private Marker marker;

        ProxyMapboxMarker(MarkerInfo markerInfo) {
            this.markerInfo = markerInfo;
        }

        @Override
        public void setPosition(LatLong position) {
            // While the marker is hidden, nothing is stored here; showing it later reads the
            // position from markerInfo instead.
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
            // Rotation is only logged at verbose level and never reaches the annotation.
            Timber.v("Mapbox markers keep their heading (%s).", rotation);
        }

        @Override
        public void setVisible(boolean isVisible) {
            if (map == null) {
                return;
            }
            // Adding only when no annotation exists stops a repeated setVisible(true) from drawing
            // a second marker. A MarkerInfo with no position stays hidden.
            if (isVisible && marker == null && markerInfo.getPosition() != null) {
                marker = map.addMarker(new MarkerOptions()
                        .position(MapboxUtils.coordToLatLng(markerInfo.getPosition()))
                        .title(markerInfo.getTitle())
                        .icon(getIcon(markerInfo.getIcon())));
                // Each new annotation is a new key. Its entry is added here and dropped again in
                // removeMarker.
                markers.put(marker, markerInfo);
            } else if (!isVisible && marker != null) {
                // Hiding is the same as removing. A later setVisible(true) creates a fresh
                // annotation.
                removeMarker();
            }
        }

        @Override
        public void removeMarker() {
            if (marker != null) {
                // The entry is dropped first, so clicks stop mapping to this MarkerInfo even when
                // the map is already gone.
                markers.remove(marker);
                if (map != null) {
                    map.removeMarker(marker);
                }
                // Clearing the reference makes a second removeMarker do nothing and lets
                // setVisible(true) add the marker again.
                marker = null;
            }
        }
    }

    /**
     * A circle drawn as a polygon of CIRCLE_POINTS corners around its center.
     */
    private class ProxyMapboxCircle implements CircleInfo.ProxyCircle {
        /**
         * The values below are copies taken in the constructor. Each setter changes its copy and
         * calls draw.
         */
        private final CircleInfo circleInfo;
        /**
         * The polygon now drawn, or null while hidden or before the first draw.
         */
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
            // A colour resource id of 0 means colour 0 here too. Other ids are resolved once, here
            // in the constructor.
            fillColor = circleInfo.getFillColorRes() == 0 ? 0 : getResources().getColor(circleInfo.getFillColorRes());
            strokeColor = circleInfo.getStrokeColorRes() == 0 ? 0 : getResources().getColor(circleInfo.getStrokeColorRes());
        }

        void draw() {
            // Every draw first removes the old polygon, so each change replaces the shape rather
            // than adding a second one.
            if (polygon != null && map != null) {
                map.removePolygon(polygon);
            }
            polygon = null;
            // A hidden circle, a missing map or a missing center leaves nothing drawn, with
            // polygon null.
            if (!visible || map == null || center == null) {
                return;
            }
            final List<LatLng> points = new ArrayList<>(CIRCLE_POINTS);
            // Each corner comes from the spherical destination-point formula: starting from the
            // center (lat, lon) in radians, it lies at angular distance d along the given bearing.
            final double lat = Math.toRadians(center.getLatitude());
            final double lon = Math.toRadians(center.getLongitude());
            // d is in radians; for example, a radius of 637.8137 m gives d = 637.8137 / 6378137 =
            // 0.0001.
            final double d = radius / EARTH_RADIUS;
            for (int i = 0; i < CIRCLE_POINTS; i++) {
                // Corner i lies at i × 5 degrees, clockwise from north. At bearing 0, cos(bearing)
                // is 1 and the corner is due north of the center.
                final double bearing = 2 * Math.PI * i / CIRCLE_POINTS;
                final double pLat = Math.asin(Math.sin(lat) * Math.cos(d) + Math.cos(lat) * Math.sin(d) * Math.cos(bearing));
                // atan2 gives this corner's longitude change from the center. At bearing 0 its
                // first argument is 0, so the northern corner keeps the center's longitude.
                final double pLon = lon + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat),
                        Math.cos(d) - Math.sin(lat) * Math.sin(pLat));
                points.add(new LatLng(Math.toDegrees(pLat), Math.toDegrees(pLon)));
            }
            // The polygon gets the fill and stroke colours but no stroke width.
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
            // The width is only logged and is not kept, so a redraw never uses it.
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
            // Removing only hides. With visible false, draw takes the polygon off and adds none,
            // so a later setVisible(true) draws the circle again.
            visible = false;
            draw();
        }
    }
}
