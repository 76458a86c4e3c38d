// Run-time stand-in for the DJI SDK's dji.common.mission.waypoint.WaypointMission and its Builder.
// checkParameters applies the limits the stand-in aircraft flies by: 2 to 99 waypoints, speeds
// within 15 m/s (auto speed not above the maximum), each waypoint valid.
package dji.common.mission.waypoint;

import dji.common.error.DJIError;
import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WaypointMission {
    public static final int MIN_WAYPOINT_COUNT = 2;
    public static final int MAX_WAYPOINT_COUNT = 99;
    public static final float MAX_FLIGHT_SPEED = 15f;

    private final Builder builder;

    public WaypointMission(Builder builder) {
        this.builder = builder.copy();
    }

    public int getWaypointCount() {
        return builder.waypoints.size();
    }

    public int getMissionID() {
        return builder.missionID;
    }

    public float getMaxFlightSpeed() {
        return builder.maxFlightSpeed;
    }

    public float getAutoFlightSpeed() {
        return builder.autoFlightSpeed;
    }

    public WaypointMissionFinishedAction getFinishedAction() {
        return builder.finishedAction;
    }

    public WaypointMissionHeadingMode getHeadingMode() {
        return builder.headingMode;
    }

    public WaypointMissionFlightPathMode getFlightPathMode() {
        return builder.flightPathMode;
    }

    public WaypointMissionGotoWaypointMode getGotoFirstWaypointMode() {
        return builder.gotoFirstWaypointMode;
    }

    public boolean isExitMissionOnRCSignalLostEnabled() {
        return builder.exitMissionOnRCSignalLost;
    }

    public LocationCoordinate2D getPointOfInterest() {
        return builder.pointOfInterest;
    }

    public boolean isGimbalPitchRotationEnabled() {
        return builder.gimbalPitchRotationEnabled;
    }

    public int getRepeatTimes() {
        return builder.repeatTimes;
    }

    public List<Waypoint> getWaypointList() {
        return Collections.unmodifiableList(builder.waypoints);
    }

    public DJIError checkParameters() {
        return builder.checkParameters();
    }

    public static class Builder {
        private float maxFlightSpeed = MAX_FLIGHT_SPEED;
        private float autoFlightSpeed = 10f;
        private WaypointMissionFinishedAction finishedAction = WaypointMissionFinishedAction.NO_ACTION;
        private WaypointMissionHeadingMode headingMode = WaypointMissionHeadingMode.AUTO;
        private WaypointMissionFlightPathMode flightPathMode = WaypointMissionFlightPathMode.NORMAL;
        private WaypointMissionGotoWaypointMode gotoFirstWaypointMode = WaypointMissionGotoWaypointMode.SAFELY;
        private boolean exitMissionOnRCSignalLost;
        private LocationCoordinate2D pointOfInterest;
        private boolean gimbalPitchRotationEnabled;
        private int repeatTimes = 1;
        private int missionID;
        private List<Waypoint> waypoints = new ArrayList<>();

        public Builder() {
        }

        public Builder(WaypointMission mission) {
            final Builder source = mission.builder;
            maxFlightSpeed = source.maxFlightSpeed;
            autoFlightSpeed = source.autoFlightSpeed;
            finishedAction = source.finishedAction;
            headingMode = source.headingMode;
            flightPathMode = source.flightPathMode;
            gotoFirstWaypointMode = source.gotoFirstWaypointMode;
            exitMissionOnRCSignalLost = source.exitMissionOnRCSignalLost;
            pointOfInterest = source.pointOfInterest;
            gimbalPitchRotationEnabled = source.gimbalPitchRotationEnabled;
            repeatTimes = source.repeatTimes;
            missionID = source.missionID;
            waypoints = new ArrayList<>(source.waypoints);
        }

        private Builder copy() {
            return new Builder(new WaypointMission(this, true));
        }

        public Builder maxFlightSpeed(float speed) {
            maxFlightSpeed = speed;
            return this;
        }

        public Builder autoFlightSpeed(float speed) {
            autoFlightSpeed = speed;
            return this;
        }

        public Builder finishedAction(WaypointMissionFinishedAction action) {
            finishedAction = action;
            return this;
        }

        public Builder headingMode(WaypointMissionHeadingMode mode) {
            headingMode = mode;
            return this;
        }

        public Builder flightPathMode(WaypointMissionFlightPathMode mode) {
            flightPathMode = mode;
            return this;
        }

        public Builder gotoFirstWaypointMode(WaypointMissionGotoWaypointMode mode) {
            gotoFirstWaypointMode = mode;
            return this;
        }

        public Builder setExitMissionOnRCSignalLostEnabled(boolean enabled) {
            exitMissionOnRCSignalLost = enabled;
            return this;
        }

        public Builder setPointOfInterest(LocationCoordinate2D point) {
            pointOfInterest = point;
            return this;
        }

        public Builder setGimbalPitchRotationEnabled(boolean enabled) {
            gimbalPitchRotationEnabled = enabled;
            return this;
        }

        public Builder repeatTimes(int times) {
            repeatTimes = times;
            return this;
        }

        public Builder waypointList(List<Waypoint> list) {
            waypoints = new ArrayList<>(list);
            return this;
        }

        public Builder addWaypoint(Waypoint waypoint) {
            waypoints.add(waypoint);
            return this;
        }

        /**
         * The count argument is ignored in this stub, where the count is always the waypoint
         * list's size; the SDK's builder stores the count it is given.
         */
        public Builder waypointCount(int count) {
            return this;
        }

        public Builder setMissionID(int id) {
            missionID = id;
            return this;
        }

        public int getMissionID() {
            return missionID;
        }

        public int getWaypointCount() {
            return waypoints.size();
        }

        public List<Waypoint> getWaypointList() {
            return waypoints;
        }

        public float getAutoFlightSpeed() {
            return autoFlightSpeed;
        }

        public float getMaxFlightSpeed() {
            return maxFlightSpeed;
        }

        public WaypointMission build() {
            return new WaypointMission(this);
        }

        public DJIError checkParameters() {
            if (waypoints.size() < MIN_WAYPOINT_COUNT || waypoints.size() > MAX_WAYPOINT_COUNT) {
                return DJIError.COMMON_PARAM_INVALID;
            }
            if (maxFlightSpeed < 2f || maxFlightSpeed > MAX_FLIGHT_SPEED
                    || Math.abs(autoFlightSpeed) > maxFlightSpeed) {
                return DJIError.COMMON_PARAM_ILLEGAL;
            }
            for (Waypoint waypoint : waypoints) {
                final DJIError error = waypoint.checkParameters();
                if (error != null) {
                    return error;
                }
            }
            return null;
        }
    }

    private WaypointMission(Builder builder, boolean share) {
        this.builder = builder;
    }
}
