/*
 * Wraps a DJI WaypointMission so the app can read its waypoints, print or serialize it, and check
 * it against a vehicle model. Waypoints are exposed by wrapping each DJI waypoint in
 * DjiV1VehicleWaypoint. The text dump walks the waypoint list leg by leg. Validation runs three
 * checks in a fixed order and throws the first failure.
 */
package com.dalrevo.android.vsm.dji.mission;

import com.google.gson.Gson;
import com.dalrevo.android.domain.VehicleWaypoint;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.abstraction.mission.VehicleMissionBase;
import com.dalrevo.android.vsm.dji.utils.DjiTypeUtils;
import com.dalrevo.android.vsm.djishared.R;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DjiV1VehicleMission extends VehicleMissionBase {

    private final WaypointMission mission;

    public DjiV1VehicleMission(WaypointMission mission) {
        this.mission = mission;
    }

    public WaypointMission getMission() {
        return mission;
    }

    @Override
    public List<VehicleWaypoint> getWaypointList() {
        // Builds a new list of wrappers in mission order on each call; each wrapper holds the DJI
        // waypoint itself.
        List<Waypoint> list = this.mission.getWaypointList();
        List<VehicleWaypoint> l = new ArrayList<>();
        for(Waypoint wp: list){
            l.add(new DjiV1VehicleWaypoint(wp));
        }
        return l;
    }

    @Override
    public int getWaypointCount(){
        return mission.getWaypointList().size();
    }

    /**
     * Builds a multi-line report. It gives the result of the mission's own parameter check, its
     * global settings and point of interest, then two to four lines per waypoint, and finally a
     * leg between the first and last waypoint.
     */
    @Override
    protected String toPlainText() {
        StringBuilder res = new StringBuilder();
        // A failed check is written into the text rather than thrown.
        DJIError error = mission.checkParameters();
        if (error == null) {
            res.append(String.format(Locale.US, "%n  checkParameters - SUCCESS"));
        } else {
            res.append(String.format(Locale.US, "%n  checkParameters has error: %s", error.getDescription()));
        }

        res.append(String.format(Locale.US, "%n  Generated DJIWaypointMission task contains %d Waypoints",
                mission.getWaypointCount()));
        res.append(String.format(Locale.US, "%n  Fly %s with %2.2f m/s ",
                mission.getFlightPathMode().toString(), mission.getAutoFlightSpeed()));
        res.append(String.format(Locale.US, "%n  GotoFirstWaypointMode %s",
                mission.getGotoFirstWaypointMode().toString()));
        res.append(String.format(Locale.US, "%n  Heading %s and %s at the end",
                mission.getHeadingMode().toString(),
                mission.getFinishedAction().toString()));

        LocationCoordinate2D poi = mission.getPointOfInterest();
        if (poi == null) {
            res.append(String.format(Locale.US, "%n  no global POI"));
        } else {
            res.append(String.format(Locale.US, "%n  DJI POI %2.7f / %2.7f",
                    poi.getLatitude(), poi.getLongitude()));
        }

        List<Waypoint> waypoints = mission.getWaypointList();
        int count = waypoints.size();
        // Holds the bearing of the leg leaving the current waypoint. The last waypoint has no next
        // leg, so it keeps the previous value: with three waypoints WP #3 repeats the WP #2 to WP
        // #3 bearing, and a single waypoint shows 0.
        int heading = 0;
        for (int i = 0; i < count; i++) {
            Waypoint wp1 = waypoints.get(i);
            Waypoint wp2 = i < count - 1 ? waypoints.get(i + 1) : null;
            if (wp2 != null) {
                heading = (int) MathUtils.getHeadingFromCoordinates180(
                        DjiTypeUtils.toLatLong(wp1.coordinate), DjiTypeUtils.toLatLong(wp2.coordinate));
            }
            // Prints the heading stored on the waypoint, then the computed leg bearing in
            // parentheses; waypoint numbers start at 1.
            res.append(String.format(Locale.US, "%n    WP #%s " +
                            "heading=%3d (%3d), alt=%2.2fm lat=%3.7f lon=%3.7f " + "corn=%3.2f %s",
                    String.format(Locale.US, "%2d", i + 1), wp1.heading, heading, wp1.altitude,
                    wp1.coordinate.getLatitude(), wp1.coordinate.getLongitude(),
                    wp1.cornerRadiusInMeters, wp1.turnMode == null ? "null" : wp1.turnMode.toString()));

            res.append(String.format(Locale.US, "%n        speedToNext* %2.1fm/s, " +
                    "photoTimeInt* %2.1fs, photoDistInt* %2.1fm", wp1.speed, wp1.shootPhotoTimeInterval,
                    wp1.shootPhotoDistanceInterval));

            if (wp1.waypointActions != null) {
                for (int k = 0; k < wp1.waypointActions.size(); k++) {
                    WaypointAction a = wp1.waypointActions.get(k);
                    res.append(String.format(Locale.US, "%n        a%2d %s %3d",
                            k + 1, a.actionType.toString(), a.actionParam));
                }
            }
            // wp to next
            if (wp2 != null) {
                // Both waypoints are converted together with their altitudes; vert is positive
                // when the next waypoint is higher.
                double dist3dToNext = MathUtils.getDistance3D(
                        DjiTypeUtils.toLatLongAlt(wp1), DjiTypeUtils.toLatLongAlt(wp2));
                double dist2dToNext = MathUtils.getDistance2D(
                        DjiTypeUtils.toLatLongAlt(wp1), DjiTypeUtils.toLatLongAlt(wp2));
                double vertToNext = wp2.altitude - wp1.altitude;
                res.append(String.format(Locale.US, "%n        distToNext 3d=%2.2fm 2d=%2.2fm " +
                        "vert=%2.2fm", dist3dToNext, dist2dToNext, vertToNext));
            }
        }
        // An empty waypoint list has no first or last waypoint, so the text ends here.
        if (count == 0)
            return res.toString();
        // With one waypoint, first and last are the same entry, so the closing leg runs from that
        // waypoint to itself.
        Waypoint first = waypoints.get(0);
        Waypoint last = waypoints.get(count - 1);
        // last wp to first
        double dist3dToFirst = MathUtils.getDistance3D(
                DjiTypeUtils.toLatLongAlt(first), DjiTypeUtils.toLatLongAlt(last));
        double dist2dToFirst = MathUtils.getDistance2D(
                DjiTypeUtils.toLatLongAlt(first), DjiTypeUtils.toLatLongAlt(last));
        // Positive when the last waypoint is higher than the first.
        double vertToFirst = last.altitude - first.altitude;
        res.append(String.format(Locale.US, "%n        distToFirst 3d=%2.2fm 2d=%2.2fm " +
                "vert=%2.2fm", dist3dToFirst, dist2dToFirst, vertToFirst));

        return res.toString();
    }

    @Override
    protected String toJson(Gson gson) {
        return gson.toJson(new JsonRepresentation());
    }

    /**
     * Gives Gson an object with a single mission field, so the JSON nests the DJI mission under
     * that key.
     */
    private class JsonRepresentation {
        public final WaypointMission mission = DjiV1VehicleMission.this.mission;
    }

    /**
     * Runs the simulator altitude check, then the altitude limit, then the geofence radius. Only
     * the first failure is thrown, and a mission that passes all three returns normally.
     */
    @Override
    public void validateMission(VehicleModel model) throws VsmException {
        VsmException exception = checkSimulatorNegativeRowAltitude(model);
        if (exception != null)
            throw exception;
        exception = checkWaypointsForAltitudeExcess(model);
        if (exception != null)
            throw exception;
        exception = checkWaypointsForDistanceLimitOutbound(model);
        if (exception != null)
            throw exception;
    }

    /**
     * Skipped unless the fence is enabled with a positive radius. Both points sit at altitude 0,
     * so only horizontal separation counts. A waypoint exactly on the radius already counts as
     * outside, and waypoints without a coordinate are skipped.
     */
    private VsmException checkWaypointsForDistanceLimitOutbound(VehicleModel model){
        if (model.geoFence.enabled && model.geoFence.radius > 0) {
            LatLongAlt fenceCenter = new LatLongAlt(model.geoFence.center, 0);
            List<Waypoint> waypoints = mission.getWaypointList();
            for (Waypoint value : waypoints) {
                LocationCoordinate2D c = value.coordinate;
                if (c == null)
                    continue;
                LatLongAlt ll = new LatLongAlt(c.getLatitude(), c.getLongitude(), 0);
                if (MathUtils.getDistance3D(fenceCenter, ll) >= model.geoFence.radius) {
                    return new VsmException(R.string.flight_path_location_is_out_of_fence);
                }
            }
        }
        return null;
    }

    /**
     * Skipped when maxAltitude is zero or negative. The limit is exclusive, so with maxAltitude
     * 120 a waypoint at 120 m fails.
     */
    private VsmException checkWaypointsForAltitudeExcess(VehicleModel model){
        if (model.geoFence.maxAltitude > 0) {
            Double maxAltitude = model.geoFence.maxAltitude;
            List<Waypoint> waypoints = mission.getWaypointList();
            for (Waypoint waypoint : waypoints)
                if (waypoint.altitude >= maxAltitude)
                    return new VsmException(R.string.flight_path_altitude_is_out_of_fence);
        }
        return null;
    }

    /**
     * Only applies in simulator mode. Zero also fails, so every waypoint must be strictly above 0;
     * altitudes come from the wrappers, which take the DJI waypoint altitude.
     */
    private VsmException checkSimulatorNegativeRowAltitude(VehicleModel model){
        if (model.vehicleState.isSimulatorMode) {
            for (VehicleWaypoint waypoint : getWaypointList()) {
                if (waypoint.getCordinate().getAltitude() <= 0) {
                    return new VsmException(R.string.simulator_does_not_support_negative_altitude);
                }
            }
        }
        return null;
    }

}
