// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointCameraActuatorParam and its Builder:
// holds what the builder was given (the camera operation, and the interval shoot's parameters).
package dji.common.mission.waypointv2.Action;

public final class WaypointCameraActuatorParam {
    private final ActionTypes.CameraOperationType cameraOperationType;
    private final WaypointCameraStartIntervalShootParam startIntervalShootParam;

    private WaypointCameraActuatorParam(Builder builder) {
        cameraOperationType = builder.cameraOperationType;
        startIntervalShootParam = builder.startIntervalShootParam;
    }

    public ActionTypes.CameraOperationType getCameraOperationType() {
        return cameraOperationType;
    }

    public WaypointCameraStartIntervalShootParam getStartIntervalShootParam() {
        return startIntervalShootParam;
    }

    public static final class Builder {
        private ActionTypes.CameraOperationType cameraOperationType;
        private WaypointCameraStartIntervalShootParam startIntervalShootParam;

        public Builder setCameraOperationType(ActionTypes.CameraOperationType cameraOperationType) {
            this.cameraOperationType = cameraOperationType;
            return this;
        }

        public Builder setStartIntervalShootParam(WaypointCameraStartIntervalShootParam startIntervalShootParam) {
            this.startIntervalShootParam = startIntervalShootParam;
            return this;
        }

        public WaypointCameraActuatorParam build() {
            return new WaypointCameraActuatorParam(this);
        }
    }
}
