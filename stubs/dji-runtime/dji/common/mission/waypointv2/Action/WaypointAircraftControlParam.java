// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointAircraftControlParam and its Builder:
// holds what the builder was given.
package dji.common.mission.waypointv2.Action;

public final class WaypointAircraftControlParam {
    private final ActionTypes.AircraftControlType aircraftControlType;
    private final WaypointAircraftControlStartStopFlyParam flyControlParam;
    private final WaypointAircraftControlRotateYawParam rotateYawParam;

    private WaypointAircraftControlParam(Builder builder) {
        aircraftControlType = builder.aircraftControlType;
        flyControlParam = builder.flyControlParam;
        rotateYawParam = builder.rotateYawParam;
    }

    public ActionTypes.AircraftControlType getAircraftControlType() {
        return aircraftControlType;
    }

    public WaypointAircraftControlStartStopFlyParam getFlyControlParam() {
        return flyControlParam;
    }

    public WaypointAircraftControlRotateYawParam getRotateYawParam() {
        return rotateYawParam;
    }

    public static final class Builder {
        private ActionTypes.AircraftControlType aircraftControlType;
        private WaypointAircraftControlStartStopFlyParam flyControlParam;
        private WaypointAircraftControlRotateYawParam rotateYawParam;

        public Builder setAircraftControlType(ActionTypes.AircraftControlType aircraftControlType) {
            this.aircraftControlType = aircraftControlType;
            return this;
        }

        public Builder setFlyControlParam(WaypointAircraftControlStartStopFlyParam flyControlParam) {
            this.flyControlParam = flyControlParam;
            return this;
        }

        public Builder setRotateYawParam(WaypointAircraftControlRotateYawParam rotateYawParam) {
            this.rotateYawParam = rotateYawParam;
            return this;
        }

        public WaypointAircraftControlParam build() {
            return new WaypointAircraftControlParam(this);
        }
    }
}
