/*
 * Wraps a waypoint V2 mission and its optional action list for the generic mission layer. It
 * exposes the waypoints as VehicleWaypoint coordinates and converts the actions to SDK objects on
 * demand. It renders the mission as text or JSON, and it rejects a mission that breaks the vehicle
 * model's simulator or geofence limits.
 */
package com.dalrevo.android.vsm.dji.mission;

import com.google.gson.Gson;
import com.dalrevo.android.domain.VehicleWaypoint;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.abstraction.mission.VehicleMissionBase;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointV2Action;
import com.dalrevo.android.vsm.dji.adapters.WaypointV2;
import com.dalrevo.android.vsm.dji.adapters.WaypointV2Mission;
import com.dalrevo.android.vsm.djishared.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A waypoint V2 mission (and its actions) ready for the aircraft's waypoint V2 operator.
 */
public class DjiV2VehicleMission extends VehicleMissionBase {

    private final WaypointV2Mission mission;
    /**
     * Null when the mission has no actions.
     */
    private final List<WaypointV2Action> actions;

    public DjiV2VehicleMission(WaypointV2Mission mission, List<WaypointV2Action> actions) {
        this.mission = mission;
        this.actions = actions;
    }

    /**
     * Returns the held mission object itself.
     */
    public WaypointV2Mission getMission() {
        return mission;
    }

    /**
     * The actions as the SDK takes them, or null when there are none.
     */
    public List<dji.common.mission.waypointv2.Action.WaypointV2Action> getDjiActions() {
        // A null list stays null, while an empty list gives an empty result.
        if (actions == null) {
            return null;
        }
        // Builds a new list on every call, with each action converted by toDji in the same order.
        final List<dji.common.mission.waypointv2.Action.WaypointV2Action> result = new ArrayList<>();
        for (WaypointV2Action action : actions) {
            result.add(action.toDji());
        }
        return result;
    }

    @Override
    public List<VehicleWaypoint> getWaypointList() {
        // Builds new wrappers on every call. Each lambda creates a fresh LatLongAlt from the
        // waypoint's coordinate and altitude whenever its coordinate is asked for.
        final List<VehicleWaypoint> list = new ArrayList<>();
        for (WaypointV2 wp : mission.getWaypointList()) {
            list.add(() -> new LatLongAlt(wp.getCoordinate().getLatitude(), wp.getCoordinate().getLongitude(), wp.getAltitude()));
        }
        return list;
    }

    @Override
    public int getWaypointCount() {
        return mission.getWaypointCount();
    }

    @Override
    protected String toPlainText() {
        final StringBuilder res = new StringBuilder();
        // Actions count as 0 when the list is null.
        res.append(String.format(Locale.US, "%n  Generated waypoint V2 mission contains %d Waypoints and %d actions",
                mission.getWaypointCount(), actions == null ? 0 : actions.size()));
        res.append(String.format(Locale.US, "%n  Fly with %2.2f m/s (max %2.2f m/s), %s at the end",
                mission.getAutoFlightSpeed(), mission.getMaxFlightSpeed(), mission.getFinishedAction()));
        final List<WaypointV2> waypoints = mission.getWaypointList();
        for (int i = 0; i < waypoints.size(); i++) {
            final WaypointV2 wp = waypoints.get(i);
            // Waypoints are numbered from 1 in the text, while the list index starts at 0.
            res.append(String.format(Locale.US, "%n    WP #%2d alt=%2.2fm lat=%3.7f lon=%3.7f %s damping=%2.2f heading=%s",
                    i + 1, wp.getAltitude(), wp.getCoordinate().getLatitude(), wp.getCoordinate().getLongitude(),
                    wp.getFlightPathMode(), wp.getDampingDistance(), wp.getHeadingMode()));
        }
        return res.toString();
    }

    @Override
    protected String toJson(Gson gson) {
        // Only the mission is serialized; the actions are not part of the JSON.
        return gson.toJson(mission);
    }

    /**
     * The same checks as for a first-version mission, in the same order: simulator altitude, the
     * altitude cap, then the fence radius; only the first failure is thrown.
     */
    @Override
    public void validateMission(VehicleModel model) throws VsmException {
        // The waypoint list is built once and reused for all three checks.
        final List<VehicleWaypoint> waypoints = getWaypointList();
        // In simulator mode, any waypoint at or below 0 m is rejected.
        if (model.vehicleState.isSimulatorMode) {
            for (VehicleWaypoint waypoint : waypoints) {
                if (waypoint.getCordinate().getAltitude() <= 0) {
                    throw new VsmException(R.string.simulator_does_not_support_negative_altitude);
                }
            }
        }
        // A cap of 0 or less means no altitude limit. Otherwise a waypoint exactly at the cap also
        // fails, for example 120 m with a 120 m cap.
        if (model.geoFence.maxAltitude > 0) {
            for (VehicleWaypoint waypoint : waypoints) {
                if (waypoint.getCordinate().getAltitude() >= model.geoFence.maxAltitude) {
                    throw new VsmException(R.string.flight_path_altitude_is_out_of_fence);
                }
            }
        }
        // Checks horizontal distance only. Both points get altitude 0 before getDistance3D, so a
        // waypoint 100 m straight above the center measures 0. A waypoint exactly on the radius
        // fails.
        if (model.geoFence.enabled && model.geoFence.radius > 0) {
            final LatLongAlt fenceCenter = new LatLongAlt(model.geoFence.center, 0);
            for (VehicleWaypoint waypoint : waypoints) {
                final LatLongAlt c = waypoint.getCordinate();
                if (MathUtils.getDistance3D(fenceCenter, new LatLongAlt(c.getLatitude(), c.getLongitude(), 0))
                        >= model.geoFence.radius) {
                    throw new VsmException(R.string.flight_path_location_is_out_of_fence);
                }
            }
        }
    }
}
