// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointGimbalActuatorParam and its Builder:
// holds what the builder was given (the gimbal operation and its rotation).
package dji.common.mission.waypointv2.Action;

import dji.common.gimbal.Rotation;

public final class WaypointGimbalActuatorParam {
    private final ActionTypes.GimbalOperationType operationType;
    private final Rotation rotation;

    private WaypointGimbalActuatorParam(Builder builder) {
        operationType = builder.operationType;
        rotation = builder.rotation;
    }

    public ActionTypes.GimbalOperationType getOperationType() {
        return operationType;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public static final class Builder {
        private ActionTypes.GimbalOperationType operationType;
        private Rotation rotation;

        public Builder operationType(ActionTypes.GimbalOperationType operationType) {
            this.operationType = operationType;
            return this;
        }

        public Builder rotation(Rotation rotation) {
            this.rotation = rotation;
            return this;
        }

        public WaypointGimbalActuatorParam build() {
            return new WaypointGimbalActuatorParam(this);
        }
    }
}
