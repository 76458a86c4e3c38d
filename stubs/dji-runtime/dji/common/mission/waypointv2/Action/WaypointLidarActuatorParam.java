// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointLidarActuatorParam: the stand-in
// aircraft carries no such action, so only the type is here.
package dji.common.mission.waypointv2.Action;

public final class WaypointLidarActuatorParam {
    private WaypointLidarActuatorParam() {
    }
}
