// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointTrigger and its Builder:
// holds what the builder was given.
package dji.common.mission.waypointv2.Action;

public final class WaypointTrigger {
    private final ActionTypes.ActionTriggerType triggerType;
    private final WaypointReachPointTriggerParam reachPointParam;
    private final WaypointV2AssociateTriggerParam associateParam;
    private final WaypointIntervalTriggerParam intervalTriggerParam;

    private WaypointTrigger(Builder builder) {
        triggerType = builder.triggerType;
        reachPointParam = builder.reachPointParam;
        associateParam = builder.associateParam;
        intervalTriggerParam = builder.intervalTriggerParam;
    }

    public ActionTypes.ActionTriggerType getTriggerType() {
        return triggerType;
    }

    public WaypointReachPointTriggerParam getReachPointParam() {
        return reachPointParam;
    }

    public WaypointV2AssociateTriggerParam getAssociateParam() {
        return associateParam;
    }

    public WaypointIntervalTriggerParam getIntervalTriggerParam() {
        return intervalTriggerParam;
    }

    public static final class Builder {
        private ActionTypes.ActionTriggerType triggerType;
        private WaypointReachPointTriggerParam reachPointParam;
        private WaypointV2AssociateTriggerParam associateParam;
        private WaypointIntervalTriggerParam intervalTriggerParam;

        public Builder setTriggerType(ActionTypes.ActionTriggerType triggerType) {
            this.triggerType = triggerType;
            return this;
        }

        public Builder setReachPointParam(WaypointReachPointTriggerParam reachPointParam) {
            this.reachPointParam = reachPointParam;
            return this;
        }

        public Builder setAssociateParam(WaypointV2AssociateTriggerParam associateParam) {
            this.associateParam = associateParam;
            return this;
        }

        public Builder setIntervalTriggerParam(WaypointIntervalTriggerParam intervalTriggerParam) {
            this.intervalTriggerParam = intervalTriggerParam;
            return this;
        }

        public WaypointTrigger build() {
            return new WaypointTrigger(this);
        }
    }
}
