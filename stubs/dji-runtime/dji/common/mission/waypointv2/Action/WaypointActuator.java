// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointActuator and its Builder:
// holds what the builder was given.
package dji.common.mission.waypointv2.Action;

public final class WaypointActuator {
    private final ActionTypes.ActionActuatorType actuatorType;
    private final WaypointCameraActuatorParam cameraActuatorParam;
    private final WaypointGimbalActuatorParam gimbalActuatorParam;
    private final WaypointAircraftControlParam aircraftControlActuatorParam;
    private final WaypointLidarActuatorParam lidarActuatorParam;

    private WaypointActuator(Builder builder) {
        actuatorType = builder.actuatorType;
        cameraActuatorParam = builder.cameraActuatorParam;
        gimbalActuatorParam = builder.gimbalActuatorParam;
        aircraftControlActuatorParam = builder.aircraftControlActuatorParam;
        lidarActuatorParam = builder.lidarActuatorParam;
    }

    public ActionTypes.ActionActuatorType getActuatorType() {
        return actuatorType;
    }

    public WaypointCameraActuatorParam getCameraActuatorParam() {
        return cameraActuatorParam;
    }

    public WaypointGimbalActuatorParam getGimbalActuatorParam() {
        return gimbalActuatorParam;
    }

    public WaypointAircraftControlParam getAircraftControlActuatorParam() {
        return aircraftControlActuatorParam;
    }

    public WaypointLidarActuatorParam getLidarActuatorParam() {
        return lidarActuatorParam;
    }

    public static final class Builder {
        private ActionTypes.ActionActuatorType actuatorType;
        private WaypointCameraActuatorParam cameraActuatorParam;
        private WaypointGimbalActuatorParam gimbalActuatorParam;
        private WaypointAircraftControlParam aircraftControlActuatorParam;
        private WaypointLidarActuatorParam lidarActuatorParam;

        public Builder setActuatorType(ActionTypes.ActionActuatorType actuatorType) {
            this.actuatorType = actuatorType;
            return this;
        }

        public Builder setCameraActuatorParam(WaypointCameraActuatorParam cameraActuatorParam) {
            this.cameraActuatorParam = cameraActuatorParam;
            return this;
        }

        public Builder setGimbalActuatorParam(WaypointGimbalActuatorParam gimbalActuatorParam) {
            this.gimbalActuatorParam = gimbalActuatorParam;
            return this;
        }

        public Builder setAircraftControlActuatorParam(WaypointAircraftControlParam aircraftControlActuatorParam) {
            this.aircraftControlActuatorParam = aircraftControlActuatorParam;
            return this;
        }

        public Builder setLidarActuatorParam(WaypointLidarActuatorParam lidarActuatorParam) {
            this.lidarActuatorParam = lidarActuatorParam;
            return this;
        }

        public WaypointActuator build() {
            return new WaypointActuator(this);
        }
    }
}
