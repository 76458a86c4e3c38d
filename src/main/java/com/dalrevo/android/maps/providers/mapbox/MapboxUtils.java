/*
 * Converts between the app's LatLong, Android Location and the Mapbox LatLng and GeoJSON Point
 * types, and also scales dp to pixels and builds bounds. Point takes longitude first, so every
 * Point conversion swaps the argument order compared with LatLng. The list overloads keep the
 * input order and pre-size the result to the input size.
 */
package com.dalrevo.android.maps.providers.mapbox;

import android.content.res.Resources;
import android.location.Location;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.dalrevo.android.model.coordinate.LatLong;

import java.util.ArrayList;
import java.util.List;

public class MapboxUtils {
    public static LatLng coordToLatLng(LatLong location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static List<LatLng> coordToLatLng(List<? extends LatLong> locations) {
        List<LatLng> list = new ArrayList<LatLng>(locations.size());
        for (LatLong loc : locations) {
            list.add(MapboxUtils.coordToLatLng(loc));
        }
        return list;
    }

    public static Point coordToPoint(LatLong location) {
        // fromLngLat takes longitude before latitude; for example, latitude 48.1 and longitude
        // 11.5 become a Point with coordinates (11.5, 48.1).
        return Point.fromLngLat(location.getLongitude(), location.getLatitude());
    }

    public static List<Point> coordToPoint(List<? extends LatLong> locations) {
        List<Point> list = new ArrayList<Point>(locations.size());
        for (LatLong loc : locations) {
            list.add(Point.fromLngLat(loc.getLongitude(), loc.getLatitude()));
        }
        return list;
    }

    public static Point coordMapboxToPoint(LatLng location) {
        return Point.fromLngLat(location.getLongitude(), location.getLatitude());
    }

    public static List<Point> coordMapboxToPoint(List<? extends LatLng> locations) {
        List<Point> list = new ArrayList<Point>(locations.size());
        for (LatLng loc : locations) {
            list.add(Point.fromLngLat(loc.getLongitude(), loc.getLatitude()));
        }
        return list;
    }

    public static LatLong latLngToCoord(LatLng location) {
        // The casts narrow the doubles to float, which keeps roughly seven significant digits.
        // locationToCoord below does the same, while getFromLocation passes the doubles unchanged.
        return new LatLong((float) location.getLatitude(), (float) location.getLongitude());
    }

    public static LatLong getFromLocation(Location loc) {
        // A null Location gives null instead of throwing.
        if (loc == null) {
            return null;
        }

        return new LatLong(loc.getLatitude(), loc.getLongitude());
    }

    public static int scaleDpToPixels(double dp, Resources resources) {
        // Rounds to the nearest whole pixel; 8 dp at density 2.5 is 20.0, and 3 dp at density 1.5
        // is 4.5, which rounds to 5.
        return (int)Math.round(dp * resources.getDisplayMetrics().density);
    }

    /**
     * The bounds span every given point; what happens for an empty or one-point list is left to
     * LatLngBounds.Builder.build.
     */
    public static LatLngBounds getBounds(List<LatLng> latLngs) {
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

        for (LatLng latLng : latLngs) {
            latLngBoundsBuilder.include(latLng);
        }

        return latLngBoundsBuilder.build();
    }

    public static LatLong locationToCoord(Location location) {
        return new LatLong(
                (float)location.getLatitude(),
                (float)location.getLongitude());
    }
}
