// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointAircraftControlStartStopFlyParam and its Builder:
// holds what the builder was given.
package dji.common.mission.waypointv2.Action;

public final class WaypointAircraftControlStartStopFlyParam {
    private final boolean startFly;

    private WaypointAircraftControlStartStopFlyParam(Builder builder) {
        startFly = builder.startFly;
    }

    public boolean isStartFly() {
        return startFly;
    }

    public static final class Builder {
        private boolean startFly;

        public Builder setStartFly(boolean startFly) {
            this.startFly = startFly;
            return this;
        }

        public WaypointAircraftControlStartStopFlyParam build() {
            return new WaypointAircraftControlStartStopFlyParam(this);
        }
    }
}
