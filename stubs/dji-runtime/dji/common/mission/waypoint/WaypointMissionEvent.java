// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointMissionEvent.
package dji.common.mission.waypoint;

import dji.common.error.DJIError;

public abstract class WaypointMissionEvent {
    private final DJIError error;

    public WaypointMissionEvent(DJIError error) {
        this.error = error;
    }

    public DJIError getError() {
        return error;
    }
}
