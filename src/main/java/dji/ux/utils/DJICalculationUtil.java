/*
 * Computes the distance and a quadrant-based angle between two geographic points using Android's
 * Location, checks coordinate ranges, and splits a second count into parts. calculateLocation and
 * distanceBetween write into shared static arrays, so each call overwrites the previous result.
 */
package dji.ux.utils;

import android.location.Location;

import java.util.Arrays;

public class DJICalculationUtil {

    private static final float MAXIMUM_DISTANCE        = 100000;

    private static final float[] distanceResult = new float[2];

    /**
     * Returned by calculateLocation as {angle, distance}; callers must copy it before calling
     * again.
     */
    private static final float[] tmpCalLoc = new float[2];

    public static float[] calculateLocation(double lat1, double lng1, double lat2, double lng2, boolean checkLoc) {
        float resultDistance = 0;
        float angle          = 0;
        Arrays.fill(tmpCalLoc, 0);
        resultDistance = distanceBetween(lat1, lng1, lat2, lng2);
        if (resultDistance <= 0) {
            angle = 0;
        } else {
            // North-south part of the distance, measured along the second point's meridian; asin
            // of its ratio to the full distance gives the angle from the east-west axis, which the
            // branches map to 0 to 360 degrees counterclockwise from east.
            float tmpDistance = distanceBetween(lat1, lng2, lat2, lng2);
            if (lat2 > lat1) {
                if (lng2 > lng1) {
                    // The second point in the first quadrant
                    angle = (float) Math.toDegrees(Math.asin(tmpDistance / resultDistance));
                } else {
                    // The second point in the second quadrant
                    angle = (float) (180.0 - Math.toDegrees(Math.asin(tmpDistance / resultDistance)));
                }
            } else {
                if (lng2 > lng1) {
                    // The second point in the fourth quadrant
                    angle = (float) (360.0 - Math.toDegrees(Math.asin(tmpDistance / resultDistance)));
                } else {
                    // The second point in the third quadrant
                    angle = (float) (180.0 + Math.toDegrees(Math.asin(tmpDistance / resultDistance)));
                }
            }
        }
        // A ratio just above 1 from rounding makes asin yield NaN, which is stored as 0.
        tmpCalLoc[0] = Double.isNaN(angle) ? 0 : angle;
        tmpCalLoc[1] = resultDistance;
        return tmpCalLoc;
    }

    public static boolean checkLatitude(double latitude) {
        double abs = Math.abs(latitude);
        // Values within 1e-6 of zero fail, so exactly 0 counts as invalid.
        return abs > 1e-6 && abs <= 90.0;
    }

    public static boolean checkLongitude(double longitude) {
        double abs = Math.abs(longitude);
        return abs > 1e-6 && abs <= 180.0;
    }

    //Returns the distance in meters between two lat/long coordinates
    public static float distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        Arrays.fill(distanceResult, 0);
        Location.distanceBetween(lat1, lng1, lat2, lng2, distanceResult);
        // Points over 100 km apart give 0, so calculateLocation then returns angle 0 as well.
        if (distanceResult[0] <= 0 || distanceResult[0] > MAXIMUM_DISTANCE) {
            distanceResult[0] = 0;
        }
        return distanceResult[0];
    }

    public static int[] formatSecondToHourAr(int flightTimeS) {
        int [] time = new int[3];
        // 3725 gives 5 seconds, then 62 minutes, which is 2 minutes and 1 hour: [5, 2, 1].
        time[0] = (flightTimeS % 60);
        flightTimeS = flightTimeS / 60;
        time[1] = (flightTimeS % 60);
        flightTimeS = flightTimeS / 60;
        time[2] = flightTimeS;
        return time;
    }
}
