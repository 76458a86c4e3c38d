// Run-time stand-in for the DJI SDK's dji.common.mission.activetrack.ActiveTrackTargetState: how
// sure the aircraft is of the target it tracks.
package dji.common.mission.activetrack;

public enum ActiveTrackTargetState {
    CANNOT_CONFIRM, WAITING_FOR_CONFIRMATION, TRACKING_WITH_HIGH_CONFIDENCE, TRACKING_WITH_LOW_CONFIDENCE, UNKNOWN
}
