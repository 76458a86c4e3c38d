package com.dalrevo.android.vsm.dji.mission;

import com.dalrevo.android.domain.VehicleMission;
import com.dalrevo.android.vsm.dji.adapters.Action.WaypointV2Action;
import com.dalrevo.android.vsm.dji.adapters.WaypointV2Mission;

import dji.common.mission.waypoint.WaypointMission;

import java.util.List;

/**
 * Makes the vehicle mission for the mission kind the aircraft flies: a first-version waypoint
 * mission, or a waypoint V2 mission with its actions. The last one set wins.
 */
public class DjiVehicleMissionBuilder {
    /**
     * This stays null until a setter runs. Each setter replaces whatever mission was set before,
     * of either kind.
     */
    private VehicleMission vehicleMission;

    public DjiVehicleMissionBuilder setWaypointMission(WaypointMission mission) {
        vehicleMission = new DjiV1VehicleMission(mission);
        return this;
    }

    /**
     * Actions may be null (a mission with none).
     */
    public DjiVehicleMissionBuilder setWaypointMissionV2(WaypointV2Mission mission, List<WaypointV2Action> actions) {
        vehicleMission = new DjiV2VehicleMission(mission, actions);
        return this;
    }

    /**
     * Throws IllegalStateException when no mission was set.
     */
    public VehicleMission build() {
        // Building does not reset the builder, so a second build returns the same mission object.
        if (vehicleMission == null) {
            throw new IllegalStateException("No mission set.");
        }
        return vehicleMission;
    }
}
