/*
 * Defines the contract each map back end implements, so the rest of the app can draw markers,
 * circles, polylines, paths and footprints, move and save the camera, and receive clicks, drags
 * and location updates without knowing the provider. Listeners and callbacks are registered
 * through setter methods, one for each listener type. Shared default colors and widths for paths
 * live here as constants. VisibleMapArea carries the four corners of the visible region across a
 * Parcel.
 */
package com.dalrevo.android.maps.providers;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import com.dalrevo.android.maps.circles.CircleInfo;
import com.dalrevo.android.maps.markers.MarkerInfo;
import com.dalrevo.android.maps.markers.PolylineInfo;
import com.dalrevo.android.maps.mission.PathSourceProvider;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.variables.FootPrint;

import java.util.Collection;
import java.util.List;

public interface ProviderMapFragment {

    /**
     * Taken from this interface's package, so EXTRA_SHOW_FLIGHT_PATH is
     * "com.dalrevo.android.maps.providers.EXTRA_SHOW_FLIGHT_PATH".
     */
    public static final String PACKAGE_NAME = ProviderMapFragment.class.getPackage().getName();
    /**
     * Built from PACKAGE_NAME, so the key changes if the interface moves to another package.
     */
    public static final String EXTRA_SHOW_FLIGHT_PATH = PACKAGE_NAME + ".EXTRA_SHOW_FLIGHT_PATH";

    @ColorInt
    public static final int  FOOTPRINT_DEFAULT_COLOR = 0;
    @ColorInt
    public static final int   FOOTPRINT_FILL_COLOR = Color.argb(80, 0, 0, 200);
    public static final String   FOOTPRINT_DEFAULT_COLOR_STRING = "#e55e5e";
    public static final int    FOOTPRINT_DEFAULT_WIDTH = 2;

    public static final int FLIGHT_PATH_DEFAULT_COLOR = 0xFFFD693F;
    public static final int FLIGHT_PATH_DEFAULT_WIDTH = 6;
    public static final String   FLIGHT_PATH_DEFAULT_COLOR_STRING = "#e55e5e";

    public static final int MISSION_PATH_DEFAULT_COLOR = 0xFFFFFFFF;
    public static final int MISSION_PATH_DEFAULT_WIDTH = 4;
    public static final String   MISSION_PATH_DEFAULT_COLOR_STRING = "#e55e5e";

    public static final int POLYGONS_PATH_DEFAULT_COLOR = 0xFFFF0000;
    public static final int POLYGONS_PATH_DEFAULT_WIDTH = 4;

    public static final int DRONE_LEASH_DEFAULT_COLOR = 0xFFFFFFFF;
    public static final int DRONE_LEASH_DEFAULT_WIDTH = 2;
    public static final String   DRONE_LEASH_DEFAULT_COLOR_STRING = "#e55e5e";

    public static final String   GEOFENCE_DEFAULT_COLOR_STRING = "#e55e5e";

    /**
     * This is a single-method interface, so it can be given as a lambda; the same holds for the
     * click and long-click listeners below.
     */
    public interface OnMapInitializedCallback {

        void onMapInitializedCallback();
    }

    public interface OnMapClickListener {

        void onMapClick(LatLong point);
    }

    public interface OnMapLongClickListener {

        void onMapLongClick(LatLong point);
    }
    void setOnMapInitializedCallback(OnMapInitializedCallback callback);

    void setOnMapClickListener(OnMapClickListener listener);

    void setOnMapLongClickListener(OnMapLongClickListener listener);


    public interface OnUserLocationListener {

        void onUserLocationChanged(LatLong location);
    }

    void setOnUserLocationListener(ProviderMapFragment.OnUserLocationListener listener);

    /**
     * Update map type if necessary.
     */
    void updateMapType();

    float getMaxZoomLevel();

    float getMinZoomLevel();

    float getGoToUserLocationZoom();

    void setZoomToFitPadding(int padding);

    public interface OnMarkerClickListener {

        boolean onMarkerClick(MarkerInfo marker);
    }

    void setOnMarkerClickListener(ProviderMapFragment.OnMarkerClickListener listener);

    /**
     * Unlike the other listeners, this one has three methods, so it cannot be given as a lambda
     * and needs a class.
     */
    public interface OnMarkerDragListener {

        void onMarkerDrag(MarkerInfo marker);
        void onMarkerDragEnd(MarkerInfo marker);
        void onMarkerDragStart(MarkerInfo marker);
    }

    void setOnMarkerDragListener(ProviderMapFragment.OnMarkerDragListener listener);

    /**
     * The two overloads take either ready text or an Integer named as a resource id, and an
     * implementer must handle both.
     */
    public interface OnMapTextOverlayUpdateListener {
        void onMapTextOverlayUpdate(String text);
        void onMapTextOverlayUpdate(Integer resId);
    }

    void setOnMapTextOverlayUpdateListener(ProviderMapFragment.OnMapTextOverlayUpdateListener listener);

    void setMapPadding(int top, int bottom, int left, int right);

    /**
     * Returns a boxed Float, unlike the primitive zoom below, so its type allows null.
     */
    Float getMapBearing();

    float getMapZoomLevel();

    LatLong getMapCenter();

    void lockMapPosition(boolean lock);

    void addMarker(MarkerInfo markerInfo, boolean animateMarker);

    void addMarker(MarkerInfo markerInfo);

    /**
     * Use it when adding a large amount of markers to avoid slow loading time.
     * You should later call zoom to fit to see the markers.
     */
    void addMarkers(List<MarkerInfo> markerInfoList);

    /**
     * @param animateMarkers - bad idea to animate markers when adding a large
     * number, better to zoom to fit after loading all.
     */
    void addMarkers(List<MarkerInfo> markerInfoList, boolean animateMarkers);

    void removeMarker(MarkerInfo marker);

    void removeMarkers(Collection<MarkerInfo> markers);

    void clearMarkers();

    void addCircle(CircleInfo circleInfo);

    void removeCircle(CircleInfo circleInfo);

    /**
     * zoomLevel is a boxed Float, so its type allows null; goToLocation takes its zoom the same
     * way.
     */
    void updateCamera(LatLong center, Float zoomLevel);

    void updateCameraBearing(float bearing);

    List<LatLong> projectPathIntoMap(List<LatLong> path);

    void zoomToFitMyLocation(List<LatLong> points);

    void zoomToFit(List<LatLong> points);

    void goToLocation(LatLong location, Float zoom);

    void goToLocation(LatLong location);

    void loadCameraPosition();

    void saveCameraPosition();

    void goToDroneLocation(VehicleModel myDrone);

    void updateDroneLeashPath(PathSourceProvider points);

    void addFlightPathPoint(LatLongAlt location);
    void updateMissionPath(PathSourceProvider points);

    void updateRealTimeFootprint(FootPrint footprint);

    void addCameraFootprint(FootPrint footprint);

    void addPolyline(PolylineInfo pi);

    void removePolyline(PolylineInfo pi);

    void clearPolylines();

    void updatePolygonsPaths(List<List<LatLong>> polygonsLatLongs);

    void clearFlightPath();

    void clearAll();

    MapProviderType getProvider();

    void updateBearing(float angle);

    VisibleMapArea getVisibleMapArea();

    void switchToOfflineMode(boolean value);

    /**
     * Holds the four corners of the visible region; it is Parcelable so it can travel in a Bundle
     * or an Intent.
     */
    class VisibleMapArea implements Parcelable {

        /**
         * Fields are package-private and final, and are set once by either constructor.
         */
        final LatLong nearLeft;
        final LatLong nearRight;
        final LatLong farLeft;
        final LatLong farRight;

        /**
         * Arguments go far-left, near-left, near-right, far-right, which is not the order the
         * parcel uses, so match callers to the parameter names, not the field order.
         */
        public VisibleMapArea(LatLong farLeft, LatLong nearLeft, LatLong nearRight, LatLong farRight) {
            this.farLeft = farLeft;
            this.nearLeft = nearLeft;
            this.nearRight = nearRight;
            this.farRight = farRight;
        }

        /**
         * Reads in the same order writeToParcel writes: nearLeft, nearRight, farLeft, farRight.
         * Changing one order without the other swaps corners.
         */
        VisibleMapArea(Parcel in) {
            this.nearLeft = in.readParcelable(LatLong.class.getClassLoader());
            this.nearRight = in.readParcelable(LatLong.class.getClassLoader());
            this.farLeft = in.readParcelable(LatLong.class.getClassLoader());
            this.farRight = in.readParcelable(LatLong.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable also writes each LatLong's class name, so the reader needs LatLong's
            // class loader, which the Parcel constructor passes.
            dest.writeParcelable(nearLeft, 0);
            dest.writeParcelable(nearRight, 0);
            dest.writeParcelable(farLeft, 0);
            dest.writeParcelable(farRight, 0);
        }

        /**
         * Required by Parcelable: Android finds this static field by name to rebuild instances
         * from a Parcel.
         */
        public static final Parcelable.Creator<VisibleMapArea> CREATOR
                = new Parcelable.Creator<VisibleMapArea>() {
            @Override
            public VisibleMapArea createFromParcel(Parcel in) {
                return new VisibleMapArea(in);
            }

            @Override
            public VisibleMapArea[] newArray(int size) {
                // Creates an array of the given size for the framework, with every element
                // starting as null.
                return new VisibleMapArea[size];
            }
        };
    }


}
