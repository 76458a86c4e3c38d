// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointIntervalTriggerParam: the stand-in
// aircraft carries no such action, so only the type is here.
package dji.common.mission.waypointv2.Action;

public final class WaypointIntervalTriggerParam {
    private WaypointIntervalTriggerParam() {
    }
}
