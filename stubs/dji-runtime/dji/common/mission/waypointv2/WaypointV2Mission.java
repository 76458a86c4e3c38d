// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.WaypointV2Mission and its
// Builder: a V2 mission, holding what the builder was given.
package dji.common.mission.waypointv2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WaypointV2Mission {
    private final Builder builder;

    public WaypointV2Mission(Builder builder) {
        this.builder = builder;
    }

    public int getWaypointCount() {
        return builder.waypoints.size();
    }

    public long getMissionID() {
        return builder.missionID;
    }

    public float getAutoFlightSpeed() {
        return builder.autoFlightSpeed;
    }

    public float getMaxFlightSpeed() {
        return builder.maxFlightSpeed;
    }

    public WaypointV2MissionTypes.MissionFinishedAction getFinishedAction() {
        return builder.finishedAction;
    }

    public List<WaypointV2> getWaypointList() {
        return Collections.unmodifiableList(builder.waypoints);
    }

    public static final class Builder {
        private long missionID;
        private float maxFlightSpeed;
        private float autoFlightSpeed;
        private WaypointV2MissionTypes.MissionFinishedAction finishedAction = WaypointV2MissionTypes.MissionFinishedAction.NO_ACTION;
        private WaypointV2MissionTypes.MissionGotoWaypointMode gotoFirstWaypointMode = WaypointV2MissionTypes.MissionGotoWaypointMode.SAFELY;
        private boolean exitMissionOnRCSignalLost;
        private int repeatTimes;
        private final List<WaypointV2> waypoints = new ArrayList<>();

        public Builder setMissionID(long id) {
            missionID = id;
            return this;
        }

        public Builder setMaxFlightSpeed(float speed) {
            maxFlightSpeed = speed;
            return this;
        }

        public Builder setAutoFlightSpeed(float speed) {
            autoFlightSpeed = speed;
            return this;
        }

        public Builder setFinishedAction(WaypointV2MissionTypes.MissionFinishedAction action) {
            finishedAction = action;
            return this;
        }

        public Builder setGotoFirstWaypointMode(WaypointV2MissionTypes.MissionGotoWaypointMode mode) {
            gotoFirstWaypointMode = mode;
            return this;
        }

        public Builder setExitMissionOnRCSignalLostEnabled(boolean enabled) {
            exitMissionOnRCSignalLost = enabled;
            return this;
        }

        public Builder setRepeatTimes(int times) {
            repeatTimes = times;
            return this;
        }

        public Builder addWaypoint(WaypointV2 waypoint) {
            waypoints.add(waypoint);
            return this;
        }

        public WaypointV2Mission build() {
            return new WaypointV2Mission(this);
        }
    }
}
