// Run-time stand-in for the DJI SDK's dji.sdk.mission.waypoint.WaypointV2MissionOperator (an
// interface there too): the members the program calls. standin.dji.StandInWaypointV2Operator is
// the stand-in aircraft's operator.
package dji.sdk.mission.waypoint;

import dji.common.error.DJIWaypointV2Error;
import dji.common.mission.waypointv2.Action.WaypointV2Action;
import dji.common.mission.waypointv2.WaypointV2Mission;
import dji.common.mission.waypointv2.WaypointV2MissionState;
import dji.common.util.CommonCallbacks;

import java.util.List;

public interface WaypointV2MissionOperator {
    void addWaypointEventListener(WaypointV2MissionOperatorListener listener);

    void removeWaypointListener(WaypointV2MissionOperatorListener listener);

    void addActionListener(WaypointV2ActionListener listener);

    void removeActionListener(WaypointV2ActionListener listener);

    void loadMission(WaypointV2Mission mission, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void uploadMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void uploadWaypointActions(List<WaypointV2Action> actions, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void startMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void stopMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void interruptMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void recoverMission(CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    void setAutoFlightSpeed(float speed, CommonCallbacks.CompletionCallback<DJIWaypointV2Error> callback);

    WaypointV2MissionState getCurrentState();

    WaypointV2Mission getLoadedMission();
}
