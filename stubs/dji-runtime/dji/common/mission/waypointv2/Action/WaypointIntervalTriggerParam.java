// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointIntervalTriggerParam and its Builder:
// holds what the builder was given (from which waypoint, by time or distance, and the interval).
package dji.common.mission.waypointv2.Action;

public final class WaypointIntervalTriggerParam {
    private final int startIndex;
    private final ActionTypes.ActionIntervalType type;
    private final float interval;

    private WaypointIntervalTriggerParam(Builder builder) {
        startIndex = builder.startIndex;
        type = builder.type;
        interval = builder.interval;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public ActionTypes.ActionIntervalType getType() {
        return type;
    }

    public float getInterval() {
        return interval;
    }

    public static final class Builder {
        private int startIndex;
        private ActionTypes.ActionIntervalType type;
        private float interval;

        public Builder setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public Builder setType(ActionTypes.ActionIntervalType type) {
            this.type = type;
            return this;
        }

        public Builder setInterval(float interval) {
            this.interval = interval;
            return this;
        }

        public WaypointIntervalTriggerParam build() {
            return new WaypointIntervalTriggerParam(this);
        }
    }
}
