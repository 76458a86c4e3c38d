// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointV2AssociateTriggerParam and its Builder:
// holds what the builder was given.
package dji.common.mission.waypointv2.Action;

public final class WaypointV2AssociateTriggerParam {
    private final ActionTypes.AssociatedTimingType associateType;
    private final float waitingTime;
    private final int associateActionID;

    private WaypointV2AssociateTriggerParam(Builder builder) {
        associateType = builder.associateType;
        waitingTime = builder.waitingTime;
        associateActionID = builder.associateActionID;
    }

    public ActionTypes.AssociatedTimingType getAssociateType() {
        return associateType;
    }

    public float getWaitingTime() {
        return waitingTime;
    }

    public int getAssociateActionID() {
        return associateActionID;
    }

    public static final class Builder {
        private ActionTypes.AssociatedTimingType associateType;
        private float waitingTime;
        private int associateActionID;

        public Builder setAssociateType(ActionTypes.AssociatedTimingType associateType) {
            this.associateType = associateType;
            return this;
        }

        public Builder setWaitingTime(float waitingTime) {
            this.waitingTime = waitingTime;
            return this;
        }

        public Builder setAssociateActionID(int associateActionID) {
            this.associateActionID = associateActionID;
            return this;
        }

        public WaypointV2AssociateTriggerParam build() {
            return new WaypointV2AssociateTriggerParam(this);
        }
    }
}
