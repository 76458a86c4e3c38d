/*
 * Static helpers that convert between the app's LatLong, Android Location and Google Maps LatLng,
 * scale dp to pixels, and build bounds around a list of points.
 */
package com.dalrevo.android.maps.providers.google;

import android.content.res.Resources;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dalrevo.android.model.coordinate.LatLong;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMapUtils {

    private GoogleMapUtils() {
        //prevents instantiation
    }

    public static LatLng coordToLatLng(LatLong coord) {
        return new LatLng(coord.getLatitude(), coord.getLongitude());
    }

    public static List<LatLng> coordToLatLng(final List<? extends LatLong> coords) {
        List<LatLng> latLngs = new ArrayList<>(coords.size());
        for (LatLong coord : coords) {
            latLngs.add(coordToLatLng(coord));
        }
        return latLngs;
    }

    public static LatLong latLngToCoord(LatLng latLng) {
        // Casting to float keeps only about seven significant digits, so a latitude of 12.3456789
        // is stored as roughly 12.345679.
        return new LatLong((float) latLng.latitude, (float) latLng.longitude);
    }

    public static LatLong locationToCoord(Location location) {
        // Unlike getFromLocation, this dereferences the location directly and casts each
        // coordinate to float.
        return new LatLong((float) location.getLatitude(), (float) location.getLongitude());
    }

    public static int scaleDpToPixels(double dp, Resources resources) {
        double scale = resources.getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15, and 24 dp at
        // 2.75 gives 66.
        return (int) Math.round(dp * scale);
    }

    public static LatLngBounds getBounds(List<LatLng> latLngs) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : latLngs) {
            builder.include(point);
        }
        // The Maps SDK builder throws IllegalStateException when no point was included, so an
        // empty list fails here.
        return builder.build();
    }

    public static LatLong getFromLocation(final Location location) {
        // A null location yields null, and the doubles are passed on without a float cast.
        if (location == null) {
            return null;
        }
        return new LatLong(location.getLatitude(), location.getLongitude());
    }
}
