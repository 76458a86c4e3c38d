package com.dalrevo.android.model.utils;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Geodesy on a spherical earth, angle normalisation and small numeric helpers. Distances are in
 * meters, angles in degrees, headings clockwise from north.
 */
public final class MathUtils {

    /**
     * WGS 84 equatorial radius.
     */
    static final double EARTH_RADIUS_M = 6378137.0;

    private MathUtils() {
    }

    /**
     * Random int in [1, Integer.MAX_VALUE).
     */
    public static int randPositiveInt() {
        // The upper bound is exclusive, so the result is never 0, never negative and never
        // Integer.MAX_VALUE.
        return ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
    }

    /**
     * Great-circle distance between two points (haversine), ignoring altitude.
     */
    public static double getDistance2D(double lat1, double lon1, double lat2, double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Example: one degree of latitude on this radius gives about 111,319 m.
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double getDistance2D(LatLong from, LatLong to) {
        return getDistance2D(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    /**
     * Straight-line distance from the horizontal distance and the altitude difference.
     */
    public static double getDistance3D(LatLongAlt from, LatLongAlt to) {
        // Example: 30 m apart horizontally with 40 m of climb gives 50 m. The sign of the altitude
        // difference does not matter.
        return Math.hypot(getDistance2D(from, to), to.getAltitude() - from.getAltitude());
    }

    /**
     * Initial bearing from one point to another, in (-180, 180].
     */
    public static double getHeadingFromCoordinates180(LatLong from, LatLong to) {
        final double lat1 = Math.toRadians(from.getLatitude());
        final double lat2 = Math.toRadians(to.getLatitude());
        final double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        final double y = Math.sin(dLon) * Math.cos(lat2);
        final double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // atan2 yields [-180, 180]. Normalising turns -180, which is due south, into 180.
        return toPlusMinus180(Math.toDegrees(Math.atan2(y, x)));
    }

    /**
     * The point reached from origin after distance meters along the bearing (degrees).
     */
    public static LatLong newCoordFromBearingAndDistance(LatLong origin, double bearing, double distance) {
        final double lat1 = Math.toRadians(origin.getLatitude());
        final double lon1 = Math.toRadians(origin.getLongitude());
        final double brng = Math.toRadians(bearing);
        // This is the angular distance in radians, so 6378137 m is one radian.
        final double dr = distance / EARTH_RADIUS_M;

        final double lat2 = Math.asin(Math.sin(lat1) * Math.cos(dr)
                + Math.cos(lat1) * Math.sin(dr) * Math.cos(brng));
        final double lon2 = lon1 + Math.atan2(Math.sin(brng) * Math.sin(dr) * Math.cos(lat1),
                Math.cos(dr) - Math.sin(lat1) * Math.sin(lat2));
        // asin keeps the latitude within [-90, 90]. The longitude is normalised, so a path across
        // the 180th meridian continues on the negative side.
        return new LatLong(Math.toDegrees(lat2), toPlusMinus180(Math.toDegrees(lon2)));
    }

    /**
     * Curve from start to end that turns at corner: a quadratic Bezier with corner as control
     * point, cut into segments straight parts. Returns segments + 1 points from start to end, or
     * null when a point is missing or segments is below 1.
     */
    public static List<LatLong> calculateAdaptiveBankTurnSpLine(LatLong start, LatLong corner, LatLong end, int segments) {
        if (start == null || corner == null || end == null || segments < 1) {
            return null;
        }
        final List<LatLong> points = new ArrayList<>(segments + 1);
        for (int i = 0; i <= segments; i++) {
            // t runs from 0 to 1 in equal steps, so t = 0 gives start and t = 1 gives end exactly.
            // With segments = 2 the middle point weighs start, corner and end 0.25, 0.5 and 0.25,
            // so the curve does not pass through the corner.
            final double t = (double) i / segments;
            final double a = (1 - t) * (1 - t);
            final double b = 2 * (1 - t) * t;
            final double c = t * t;
            points.add(new LatLong(
                    a * start.getLatitude() + b * corner.getLatitude() + c * end.getLatitude(),
                    a * start.getLongitude() + b * corner.getLongitude() + c * end.getLongitude()));
        }
        return points;
    }

    /**
     * Course over ground from the north (x) and east (y) velocity, in [0, 360).
     */
    public static double getCourseFromVelocity(double velocityX, double velocityY) {
        final double course = Math.toDegrees(Math.atan2(velocityY, velocityX));
        // atan2(east, north) counts clockwise from north: (0, 1) gives 90, and (0, -1) gives -90,
        // which becomes 270.
        return course < 0 ? course + 360 : course;
    }

    /**
     * Length of the velocity vector made of two perpendicular components.
     */
    public static double getSpeedFromVelocity(double velocity1, double velocity2) {
        return Math.hypot(velocity1, velocity2);
    }

    /**
     * The smaller value; a null argument is skipped, so the result is null only if both are.
     */
    public static <T extends Comparable<T>> T minOrNull(T a, T b) {
        if (a == null) return b;
        if (b == null) return a;
        // On a tie the first argument is returned.
        return a.compareTo(b) <= 0 ? a : b;
    }

    /**
     * The larger value; a null argument is skipped, so the result is null only if both are.
     */
    public static <T extends Comparable<T>> T maxOrNull(T a, T b) {
        if (a == null) return b;
        if (b == null) return a;
        // On a tie the first argument is returned.
        return a.compareTo(b) >= 0 ? a : b;
    }

    /**
     * The same angle in (-180, 180], e.g. 190 gives -170 and -180 gives 180.
     */
    public static double toPlusMinus180(double angle) {
        // Java's % keeps the sign of the dividend, so -190 stays -190 here and becomes 170 below.
        double result = angle % 360;
        if (result > 180) {
            result -= 360;
        } else if (result <= -180) {
            result += 360;
        }
        return result;
    }

    public static float toPlusMinus180(float angle) {
        return (float) toPlusMinus180((double) angle);
    }

    /**
     * Adds an angle to a course and brings the sum into (-180, 180].
     */
    public static double addToCourse180(double course, double add) {
        return toPlusMinus180(course + add);
    }
}
