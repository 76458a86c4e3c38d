// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.Action.WaypointCameraStartIntervalShootParam and its
// Builder: holds what the builder was given (how many photos, and the time between two, in seconds).
package dji.common.mission.waypointv2.Action;

public final class WaypointCameraStartIntervalShootParam {
    private final int shootCount;
    private final double shootInterval;

    private WaypointCameraStartIntervalShootParam(Builder builder) {
        shootCount = builder.shootCount;
        shootInterval = builder.shootInterval;
    }

    public int getShootCount() {
        return shootCount;
    }

    public double getShootInterval() {
        return shootInterval;
    }

    public static final class Builder {
        private int shootCount;
        private double shootInterval;

        private Builder() {
        }

        public static Builder aWaypointCameraStartIntervalShootParam() {
            return new Builder();
        }

        public Builder shootCount(int shootCount) {
            this.shootCount = shootCount;
            return this;
        }

        public Builder shootIntervalTime(double shootInterval) {
            this.shootInterval = shootInterval;
            return this;
        }

        public WaypointCameraStartIntervalShootParam build() {
            return new WaypointCameraStartIntervalShootParam(this);
        }
    }
}
