// Stand-in for com.google.android.gms.maps.Projection of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between the map view's pixels and map coordinates at one camera, in plain Web
 * Mercator (the world is 256 dp wide at zoom 0, doubling at each zoom level); bearing and tilt
 * are left out. The camera's target is at the centre of the view less the map's padding.
 */
public final class Projection {

    static final double TILE_SIZE = 256;

    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final double targetX;
    private final double targetY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, float centerX, float centerY, int width, int height, float density) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        worldSize = TILE_SIZE * density * Math.pow(2, camera.zoom);
        targetX = x(camera.target.longitude);
        targetY = y(camera.target.latitude);
    }

    public LatLng fromScreenLocation(Point point) {
        final double x = targetX + (point.x - centerX) / worldSize;
        final double y = targetY + (point.y - centerY) / worldSize;
        return new LatLng(latitude(y), longitude(x));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, height)),
                fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(width, 0)));
    }

    /** The longitude's place across the world, 0 (180 W) to 1 (180 E). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** The latitude's place down the world, 0 (north edge) to 1 (south edge). */
    static double y(double latitude) {
        final double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        final double longitude = x * 360 - 180;
        return ((longitude + 180) % 360 + 360) % 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
