// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointV2Action and its Builder:
// holds what the builder was given.
package dji.common.mission.waypointv2.Action;

public final class WaypointV2Action {
    private final int actionID;
    private final WaypointTrigger trigger;
    private final WaypointActuator actuator;

    private WaypointV2Action(Builder builder) {
        actionID = builder.actionID;
        trigger = builder.trigger;
        actuator = builder.actuator;
    }

    public int getActionID() {
        return actionID;
    }

    public WaypointTrigger getTrigger() {
        return trigger;
    }

    public WaypointActuator getActuator() {
        return actuator;
    }

    public static final class Builder {
        private int actionID;
        private WaypointTrigger trigger;
        private WaypointActuator actuator;

        public Builder setActionID(int actionID) {
            this.actionID = actionID;
            return this;
        }

        public Builder setTrigger(WaypointTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setActuator(WaypointActuator actuator) {
            this.actuator = actuator;
            return this;
        }

        public WaypointV2Action build() {
            return new WaypointV2Action(this);
        }
    }
}
