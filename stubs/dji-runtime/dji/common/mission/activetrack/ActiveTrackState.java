// Run-time stand-in for the DJI SDK's dji.common.mission.activetrack.ActiveTrackState: the states
// of the ActiveTrack operator.
package dji.common.mission.activetrack;

import dji.common.mission.MissionState;

public class ActiveTrackState extends MissionState {
    public static final ActiveTrackState DISCONNECTED = new ActiveTrackState("DISCONNECTED");
    public static final ActiveTrackState IDLE = new ActiveTrackState("IDLE");
    public static final ActiveTrackState WAITING_FOR_CONFIRMATION = new ActiveTrackState("WAITING_FOR_CONFIRMATION");
    public static final ActiveTrackState CANNOT_CONFIRM = new ActiveTrackState("CANNOT_CONFIRM");
    public static final ActiveTrackState AIRCRAFT_FOLLOWING = new ActiveTrackState("AIRCRAFT_FOLLOWING");
    public static final ActiveTrackState ONLY_CAMERA_FOLLOWING = new ActiveTrackState("ONLY_CAMERA_FOLLOWING");
    public static final ActiveTrackState FINDING_TRACKED_TARGET = new ActiveTrackState("FINDING_TRACKED_TARGET");

    private ActiveTrackState(String name) {
        super(name);
    }
}
