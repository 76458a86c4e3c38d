// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointMissionExecutionEvent.
package dji.common.mission.waypoint;

import dji.common.error.DJIError;

public final class WaypointMissionExecutionEvent extends WaypointMissionEvent {
    private final WaypointMissionState previousState;
    private final WaypointMissionState currentState;
    private final WaypointExecutionProgress progress;

    public WaypointMissionExecutionEvent(WaypointMissionState previousState, WaypointMissionState currentState,
                                    WaypointExecutionProgress progress, DJIError error) {
        super(error);
        this.previousState = previousState;
        this.currentState = currentState;
        this.progress = progress;
    }

    public WaypointMissionState getPreviousState() {
        return previousState;
    }

    public WaypointMissionState getCurrentState() {
        return currentState;
    }

    public WaypointExecutionProgress getProgress() {
        return progress;
    }
}
