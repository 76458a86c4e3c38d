// Run-time stand-in for the DJI SDK's dji.common.mission.activetrack.ActiveTrackTargetType: what
// the tracked target is.
package dji.common.mission.activetrack;

public enum ActiveTrackTargetType {
    HUMAN, CAR, VAN, BIKE, BOAT, HOT_POINT, UNKNOWN
}
