// Run-time stand-in for the DJI SDK's dji.common.mission.activetrack.ActiveTrackMode: the ways
// an ActiveTrack mission follows its target.
package dji.common.mission.activetrack;

public enum ActiveTrackMode {
    TRACE, PROFILE, SPOTLIGHT, SPOTLIGHT_PRO, QUICK_SHOT, CIRCLE, SPOTLIGHT_HEAT_POINT, UNKNOWN
}
