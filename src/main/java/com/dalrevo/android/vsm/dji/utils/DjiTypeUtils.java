/*
 * Static, stateless conversions: DJI SDK coordinate and waypoint types become the app's LatLong
 * and LatLongAlt, the app's emergency action becomes the flight controller's lost-link behaviour,
 * and an RTK connection status becomes a string resource for the settings screen.
 */
package com.dalrevo.android.vsm.dji.utils;

import androidx.annotation.StringRes;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.mission.attributes.EmergencyActionType;
import com.dalrevo.android.model.vehicle.variables.RtkConnectionStatus;
import com.dalrevo.android.vsm.djishared.R;

import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.mission.waypoint.Waypoint;
import dji.common.model.LocationCoordinate2D;

/**
 * Conversions between DJI SDK types and the app's own.
 */
public final class DjiTypeUtils {

    private DjiTypeUtils() {
    }

    public static LatLong toLatLong(final LocationCoordinate2D coordinate) {
        // The coordinate must be non-null; a null one throws NullPointerException on the first
        // getter.
        return new LatLong(coordinate.getLatitude(), coordinate.getLongitude());
    }

    /**
     * The waypoint's position with its altitude (metres above the take-off point).
     */
    public static LatLongAlt toLatLongAlt(final Waypoint waypoint) {
        // waypoint.coordinate must be non-null, and the altitude is copied as is, with no change
        // of reference or unit.
        return new LatLongAlt(waypoint.coordinate.getLatitude(), waypoint.coordinate.getLongitude(), waypoint.altitude);
    }

    /**
     * The flight controller's behaviour on a lost remote-controller link. The aircraft can't go on
     * by itself there, so CONTINUE hovers like WAIT.
     */
    public static ConnectionFailSafeBehavior fromEmergencyActionType(final EmergencyActionType emergencyActionType) {
        // Switching on a null emergencyActionType throws NullPointerException. The default branch,
        // UNKNOWN, is reached only by a constant not listed above.
        switch (emergencyActionType) {
            case RTH:
                return ConnectionFailSafeBehavior.GO_HOME;
            case LAND:
                return ConnectionFailSafeBehavior.LANDING;
            case WAIT:
            case CONTINUE:
                return ConnectionFailSafeBehavior.HOVER;
            default:
                return ConnectionFailSafeBehavior.UNKNOWN;
        }
    }

    /**
     * The annotation lets lint check that callers use the result as a string resource id.
     */
    @StringRes
    public static int getRtkStatusName(final RtkConnectionStatus status) {
        // Unlike the emergency mapping, null is handled here and gets the same unknown text as an
        // unlisted status.
        if (status == null) {
            return R.string.pref_rtk_status_unknown;
        }
        switch (status) {
            case CONNECTED:
                return R.string.pref_rtk_status_connected;
            case CONNECTED_NOT_IN_USE:
                return R.string.pref_rtk_status_connected_not_in_use;
            case NOT_CONNECTED:
                return R.string.pref_rtk_status_not_connected;
            default:
                return R.string.pref_rtk_status_unknown;
        }
    }
}
