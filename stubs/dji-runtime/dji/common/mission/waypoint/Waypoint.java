// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.Waypoint: a waypoint with its
// position, settings and actions (public fields, as in the SDK).
package dji.common.mission.waypoint;

import dji.common.error.DJIError;
import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.List;

public class Waypoint {
    public static final int MAX_ACTION_COUNT = 15;
    public static final float MIN_ALTITUDE = -200f;
    public static final float MAX_ALTITUDE = 500f;
    public static final float MIN_SPEED = -15f;
    public static final float MAX_SPEED = 15f;

    public LocationCoordinate2D coordinate;
    public float altitude;
    public WaypointTurnMode turnMode = WaypointTurnMode.CLOCKWISE;
    public boolean isUseCustomDirection;
    public int heading;
    public float gimbalPitch;
    public int actionRepeatTimes = 1;
    public int actionTimeoutInSeconds = 60;
    public float cornerRadiusInMeters = 0.2f;
    public float speed;
    public float shootPhotoTimeInterval;
    public float shootPhotoDistanceInterval;
    public List<WaypointAction> waypointActions = new ArrayList<>();

    public Waypoint(double latitude, double longitude, float altitude) {
        this.coordinate = new LocationCoordinate2D(latitude, longitude);
        this.altitude = altitude;
    }

    public Waypoint() {
    }

    public boolean addAction(WaypointAction action) {
        if (waypointActions.size() >= MAX_ACTION_COUNT) {
            return false;
        }
        return waypointActions.add(action);
    }

    public void removeAllAction() {
        waypointActions.clear();
    }

    public WaypointAction getActionAtIndex(int index) {
        return index >= 0 && index < waypointActions.size() ? waypointActions.get(index) : null;
    }

    /** Null when the waypoint is valid. */
    public DJIError checkParameters() {
        // Only the coordinate, altitude and speed are checked in this stub, while the SDK's own
        // check also covers other fields, such as the heading's range.
        if (coordinate == null || !coordinate.isValid()) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        if (altitude < MIN_ALTITUDE || altitude > MAX_ALTITUDE || speed < MIN_SPEED || speed > MAX_SPEED) {
            return DJIError.COMMON_PARAM_ILLEGAL;
        }
        return null;
    }

    @Override
    public String toString() {
        return "Waypoint" + coordinate + " at " + altitude + " m";
    }
}
