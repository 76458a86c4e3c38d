// Run-time stand-in for the DJI SDK's dji.sdk.mission.MissionControl: hands out the stand-in
// waypoint mission operator. The stand-in offers no waypoint V2 operator (its aircraft is not a
// model that flies V2 missions).
package dji.sdk.mission;

import dji.sdk.mission.activetrack.ActiveTrackOperator;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.mission.waypoint.WaypointV2MissionOperator;

public class MissionControl {
    private static MissionControl instance;

    private final WaypointMissionOperator waypointMissionOperator = new WaypointMissionOperator();

    private MissionControl() {
    }

    public static synchronized MissionControl getInstance() {
        if (instance == null) {
            instance = new MissionControl();
        }
        return instance;
    }

    public WaypointMissionOperator getWaypointMissionOperator() {
        return waypointMissionOperator;
    }

    public WaypointV2MissionOperator getWaypointMissionV2Operator() {
        return null;
    }

    /** The stand-in aircraft does not track targets. */
    public ActiveTrackOperator getActiveTrackOperator() {
        return null;
    }

    public static synchronized void standInReset() {
        instance = null;
    }
}
