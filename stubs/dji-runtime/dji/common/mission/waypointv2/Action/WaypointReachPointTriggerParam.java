// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointReachPointTriggerParam and its Builder:
// holds what the builder was given.
package dji.common.mission.waypointv2.Action;

public final class WaypointReachPointTriggerParam {
    private final int startIndex;
    private final int autoTerminateCount;

    private WaypointReachPointTriggerParam(Builder builder) {
        startIndex = builder.startIndex;
        autoTerminateCount = builder.autoTerminateCount;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getAutoTerminateCount() {
        return autoTerminateCount;
    }

    public static final class Builder {
        private int startIndex;
        private int autoTerminateCount;

        public Builder setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public Builder setAutoTerminateCount(int autoTerminateCount) {
            this.autoTerminateCount = autoTerminateCount;
            return this;
        }

        public WaypointReachPointTriggerParam build() {
            return new WaypointReachPointTriggerParam(this);
        }
    }
}
