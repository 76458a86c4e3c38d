/*
 * Puts a Google map behind the SdkMapFragment interface that the map code draws through.
 * Coordinates are turned into Google LatLng by GoogleMapUtils, and markers, circles, polylines and
 * polygons become Google map objects. onAttach reads GoogleMapPrefs to pick the provider, and
 * onCreate asks for the map. Only onMapReady stores the map, routes clicks, long clicks, marker
 * clicks and drags into the shared Overlays, and calls finishMapSetUp. Until then the map field is
 * null, and most methods either return early or report 0 or null. updateMapType rebuilds the tile
 * overlay from the provider and the offline flag whenever one of them changes or the map is
 * cleared.
 */
package com.dalrevo.android.maps.providers.google;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dalrevo.android.maps.circles.CircleInfo;
import com.dalrevo.android.maps.markers.MarkerInfo;
import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.maps.providers.SdkMapFragment;
import com.dalrevo.android.model.coordinate.LatLong;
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
public class GoogleMapFragment extends SupportMapFragment
        implements SdkMapFragment<Marker, Polyline, Polygon, LatLng>, OnMapReadyCallback {
    /**
     * Width and height in pixels of each geoserver tile, handed to UrlTileProvider.
     */
    private static final int TILE_SIZE = 256;

    /**
     * Set only in onMapReady and null before that. isMapReady reports this field, and the guards
     * in the other methods test it.
     */
    private GoogleMap map;
    private GoogleMapPrefs mapPrefs;
    /**
     * Stays GOOGLE_MAP unless the preferences read in onAttach name the geoserver provider; no
     * other value is ever assigned here.
     */
    private MapProviderType provider = MapProviderType.GOOGLE_MAP;
    /**
     * True while offline mode is on. updateMapType checks it before the provider, so stored
     * offline tiles take priority over the geoserver overlay.
     */
    private boolean offline;
    /**
     * The overlay now on the map, kept so that updateMapType can remove it before adding another.
     * It is null while the plain Google base map is drawn.
     */
    private TileOverlay tileOverlay;
    private final Overlays<Marker, Polyline, Polygon, LatLng> overlays = new Overlays<>();
    /**
     * The same map object as overlays.markers, not a copy. Entries put here are what the drag
     * handlers look up, and each marker's proxy removes its own entry.
     */
    private final Map<Marker, MarkerInfo> markers = overlays.markers;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The prefs must exist before the map arrives, because onMapReady reads the rotation
        // setting from them and updateMapType reads the map type.
        mapPrefs = new GoogleMapPrefs(context);
        if (mapPrefs.getMapProvider() == MapProviderType.GEOSERVER_MAP) {
            provider = MapProviderType.GEOSERVER_MAP;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment itself is the callback, and onMapReady runs later. No code may assume the
        // map is set when onCreate returns.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Clicks reach Overlays as the app's LatLong rather than Google LatLng, so Overlays stays
        // independent of the provider.
        map.setOnMapClickListener(point -> overlays.onMapClick(GoogleMapUtils.latLngToCoord(point)));
        map.setOnMapLongClickListener(point -> overlays.onMapLongClick(GoogleMapUtils.latLngToCoord(point)));
        map.setOnMarkerClickListener(overlays::onMarkerClick);
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                // A marker that was not added through addMarker, or was already removed, has no
                // entry here, and its drag is ignored. The other two drag callbacks use the same
                // lookup.
                final MarkerInfo markerInfo = markers.get(marker);
                if (overlays.onMarkerDragListener != null && markerInfo != null) {
                    overlays.onMarkerDragListener.onMarkerDragStart(markerInfo);
                }
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                final MarkerInfo markerInfo = markers.get(marker);
                if (overlays.onMarkerDragListener != null && markerInfo != null) {
                    overlays.onMarkerDragListener.onMarkerDrag(markerInfo);
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                final MarkerInfo markerInfo = markers.get(marker);
                if (overlays.onMarkerDragListener != null && markerInfo != null) {
                    overlays.onMarkerDragListener.onMarkerDragEnd(markerInfo);
                }
            }
        });
        // Rotation is the only gesture taken from prefs. Scrolling is switched later by
        // lockMapPosition.
        map.getUiSettings().setRotateGesturesEnabled(mapPrefs.isMapRotationEnabled());
        // Called last, so the map field and all listeners are in place before the shared setup
        // runs.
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
        return GoogleMapUtils.coordToLatLng(coord);
    }

    @Override
    public List<LatLng> toLatLngs(List<LatLong> coords) {
        return GoogleMapUtils.coordToLatLng(coords);
    }

    @Override
    public Polyline drawPolyline(List<LatLng> points, int color, float width) {
        // Precondition: isMapReady() is true, because the map is used here without a check.
        return map.addPolyline(new PolylineOptions().addAll(points).color(color).width(width));
    }

    @Override
    public void setPolylinePoints(Polyline polyline, List<LatLng> points) {
        polyline.setPoints(points);
    }

    @Override
    public void erasePolyline(Polyline polyline) {
        polyline.remove();
    }

    /**
     * All three style values go into the options, so the outline width follows the caller.
     */
    @Override
    public Polygon drawPolygon(List<LatLng> points, int fillColor, int strokeColor, float strokeWidth) {
        return map.addPolygon(new PolygonOptions().addAll(points)
                .fillColor(fillColor).strokeColor(strokeColor).strokeWidth(strokeWidth));
    }

    @Override
    public void erasePolygon(Polygon polygon) {
        polygon.remove();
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
        // The old overlay is always removed first, so switching provider or offline mode never
        // stacks two tile layers.
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
        TileProvider tileProvider = null;
        // Offline takes priority. With offline set, the geoserver template is not read at all.
        if (offline) {
            tileProvider = new GoogleOfflineMapTileProvider(requireContext().getApplicationContext());
        } else if (provider == MapProviderType.GEOSERVER_MAP) {
            final String urlTemplate = mapPrefs.getGeoserverUrlTemplate();
            // Without a template the provider stays null, and the branch below falls back to the
            // Google map type from prefs.
            if (urlTemplate != null) {
                tileProvider = new GeoserverTileProvider(urlTemplate);
            } else {
                Timber.w("No geoserver overlay to draw.");
            }
        }
        if (tileProvider != null) {
            // MAP_TYPE_NONE hides Google's own base tiles, so only the overlay's tiles show under
            // the markers.
            map.setMapType(GoogleMap.MAP_TYPE_NONE);
            tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
        } else {
            // Reached when online with the Google provider, or with the geoserver provider when no
            // template is stored.
            map.setMapType(mapPrefs.getMapType().getGoogleMapTypeValue());
        }
    }

    @Override
    public float getMaxZoomLevel() {
        // Zero stands for unknown zoom limits while the map is not ready; the same holds for
        // getMinZoomLevel and getMapZoomLevel.
        return map == null ? 0 : map.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return map == null ? 0 : map.getMinZoomLevel();
    }

    @Override
    public void setMapPadding(int top, int bottom, int left, int right) {
        if (map != null) {
            // GoogleMap.setPadding takes left, top, right and bottom, so the arguments are
            // reordered from this interface's order of top, bottom, left, right.
            map.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public Float getMapBearing() {
        // A boxed Float lets the caller tell an unknown bearing (null before the map is ready)
        // from a real bearing of 0 degrees.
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
            // Locking only turns off scroll gestures. Zoom and rotation gestures stay as they
            // were.
            map.getUiSettings().setScrollGesturesEnabled(!lock);
        }
    }

    @Override
    public void addMarker(MarkerInfo markerInfo) {
        // A marker without a position is never drawn, and setProxyMarker is not called for it.
        if (map == null || markerInfo == null || markerInfo.getPosition() == null) {
            return;
        }
        // All of the MarkerInfo's state is copied into the options at once. After that, changes
        // reach the marker only through the proxy set below.
        final Marker marker = map.addMarker(new MarkerOptions()
                .position(GoogleMapUtils.coordToLatLng(markerInfo.getPosition()))
                .title(markerInfo.getTitle())
                .rotation(markerInfo.getRotation())
                .visible(markerInfo.isVisible())
                .draggable(markerInfo.isDraggable())
                .icon(getIcon(markerInfo.getIcon())));
        // Registering the marker is what lets the drag handlers in onMapReady find this
        // MarkerInfo.
        markers.put(marker, markerInfo);
        // The proxy captures this Google Marker, so each MarkerInfo change is applied straight to
        // the drawn marker without a lookup.
        markerInfo.setProxyMarker(new MarkerInfo.ProxyMarker() {
            @Override
            public void setPosition(LatLong position) {
                // A null position is ignored, and the marker stays where it was.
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
                // The entry is dropped before the marker goes, so no later event is routed to a
                // MarkerInfo whose marker is gone.
                markers.remove(marker);
                marker.remove();
            }
        });
    }

    @Override
    public void addCircle(CircleInfo circleInfo) {
        // Same guard as addMarker: without a ready map or a center, no circle is drawn and
        // setProxyCircle is not called.
        if (map == null || circleInfo == null || circleInfo.getCenter() == null) {
            return;
        }
        // A colour resource id of 0 means colour 0, which is fully transparent as an ARGB int. Any
        // other id is resolved to a colour through the fragment's resources.
        final Circle circle = map.addCircle(new CircleOptions()
                .center(GoogleMapUtils.coordToLatLng(circleInfo.getCenter()))
                .radius(circleInfo.getRadius())
                .fillColor(circleInfo.getFillColorRes() == 0 ? 0 : getResources().getColor(circleInfo.getFillColorRes()))
                .strokeColor(circleInfo.getStrokeColorRes() == 0 ? 0 : getResources().getColor(circleInfo.getStrokeColorRes()))
                .strokeWidth(circleInfo.getStrokeWidth())
                .visible(circleInfo.isEnabled()));
        // Circles are not tracked in any map. Only this proxy holds the Circle, so apart from
        // clearMap, removeCircle is the only way to take it off.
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
    public void updateCamera(LatLong center, Float zoomLevel) {
        if (map == null || center == null) {
            return;
        }
        // A null zoom only pans and keeps the current zoom. Otherwise panning and zooming are
        // animated together.
        if (zoomLevel == null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(GoogleMapUtils.coordToLatLng(center)));
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(GoogleMapUtils.coordToLatLng(center), zoomLevel));
        }
    }

    @Override
    public void updateCameraBearing(float bearing) {
        if (map != null) {
            // The builder starts from the current camera, so target, zoom and tilt are kept and
            // only the bearing changes. moveCamera applies this without animation.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder(map.getCameraPosition()).bearing(bearing).build()));
        }
    }

    @Override
    public void moveCamera(float lat, float lon, float bearing, float tilt, float zoom) {
        if (map == null) {
            return;
        }
        // All five values are set explicitly, so the camera lands exactly here without animation.
        // lat and lon are widened from float.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(lat, lon)).bearing(bearing).tilt(tilt).zoom(zoom).build()));
    }

    @Override
    public void zoomToBounds(List<LatLong> points) {
        if (map == null) {
            return;
        }
        // overlays.zoomToFitPadding is the margin in pixels kept around the bounds of the given
        // points.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                GoogleMapUtils.getBounds(GoogleMapUtils.coordToLatLng(points)), overlays.zoomToFitPadding));
    }

    @Override
    public LatLong fromScreenLocation(double x, double y) {
        // The int casts truncate screen coordinates to whole pixels before projection; for
        // example, x = 10.9 becomes 10.
        return map == null ? null
                : GoogleMapUtils.latLngToCoord(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
    }

    @Override
    public void saveCameraPosition() {
        if (map == null) {
            return;
        }
        final CameraPosition camera = map.getCameraPosition();
        // Latitude and longitude are narrowed from double to float to fit the prefs' signature.
        mapPrefs.saveMapCameraPosition((float) camera.target.latitude, (float) camera.target.longitude,
                camera.bearing, camera.tilt, camera.zoom);
    }

    @Override
    public void clearMap() {
        // map.clear also removes the tile overlay, so the reference is dropped first.
        // updateMapType then has nothing to remove and adds the right overlay again.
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

    @Override
    public VisibleMapArea getVisibleMapArea() {
        if (map == null) {
            return null;
        }
        final VisibleRegion region = map.getProjection().getVisibleRegion();
        // Corners are passed in the order farLeft, nearLeft, nearRight, farRight.
        return new VisibleMapArea(GoogleMapUtils.latLngToCoord(region.farLeft), GoogleMapUtils.latLngToCoord(region.nearLeft),
                GoogleMapUtils.latLngToCoord(region.nearRight), GoogleMapUtils.latLngToCoord(region.farRight));
    }

    /**
     * Offline, the tiles stored on the device are drawn; the text overlay tells the user so.
     */
    @Override
    public void switchToOfflineMode(boolean value) {
        // Only a real change rebuilds the tiles, but the offline text is updated on every call.
        if (offline != value) {
            offline = value;
            updateMapType();
        }
        overlays.showOfflineMode(value);
    }

    private BitmapDescriptor getIcon(int drawableRes) {
        final Bitmap bitmap = SdkMapFragment.drawIcon(requireContext(), drawableRes);
        // When drawIcon cannot produce a bitmap for the resource, Google's default pin is used.
        return bitmap == null ? BitmapDescriptorFactory.defaultMarker() : BitmapDescriptorFactory.fromBitmap(bitmap);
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
                // The template is a format string filled with x, y and zoom in that order.
                // Locale.US keeps the digits ASCII whatever the device locale; for example, a
                // template "%d/%d/%d" with 3, 5 and 4 gives "3/5/4".
                return new URL(String.format(Locale.US, urlTemplate, x, y, zoom));
            } catch (MalformedURLException e) {
                Timber.e(e);
                // A template that yields no valid URL is logged, and this tile gets no URL.
                return null;
            }
        }
    }
}
