// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointAircraftControlRotateYawParam and its Builder:
// holds what the builder was given.
package dji.common.mission.waypointv2.Action;

public final class WaypointAircraftControlRotateYawParam {
    private final boolean relative;
    private final dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2TurnMode direction;
    private final float yawAngle;

    private WaypointAircraftControlRotateYawParam(Builder builder) {
        relative = builder.relative;
        direction = builder.direction;
        yawAngle = builder.yawAngle;
    }

    public boolean isRelative() {
        return relative;
    }

    public dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2TurnMode getDirection() {
        return direction;
    }

    public float getYawAngle() {
        return yawAngle;
    }

    public static final class Builder {
        private boolean relative;
        private dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2TurnMode direction;
        private float yawAngle;

        public Builder setRelative(boolean relative) {
            this.relative = relative;
            return this;
        }

        public Builder setDirection(dji.common.mission.waypointv2.WaypointV2MissionTypes.WaypointV2TurnMode direction) {
            this.direction = direction;
            return this;
        }

        public Builder setYawAngle(float yawAngle) {
            this.yawAngle = yawAngle;
            return this;
        }

        public WaypointAircraftControlRotateYawParam build() {
            return new WaypointAircraftControlRotateYawParam(this);
        }
    }
}
