// Run-time stand-in for the DJI SDK's dji.common.mission.waypointv2.WaypointV2 and its Builder:
// a waypoint of a V2 mission, holding what the builder was given.
package dji.common.mission.waypointv2;

import dji.common.model.LocationCoordinate2D;

public class WaypointV2 {
    private final Builder builder;

    WaypointV2(Builder builder) {
        this.builder = builder;
    }

    public LocationCoordinate2D getCoordinate() {
        return builder.coordinate;
    }

    public float getAltitude() {
        return (float) builder.altitude;
    }

    public WaypointV2MissionTypes.WaypointV2FlightPathMode getFlightPathMode() {
        return builder.flightPathMode;
    }

    public WaypointV2MissionTypes.WaypointV2HeadingMode getHeadingMode() {
        return builder.headingMode;
    }

    public float getAutoFlightSpeed() {
        return builder.autoFlightSpeed;
    }

    public static final class Builder {
        private LocationCoordinate2D coordinate;
        private double altitude;
        private LocationCoordinate2D pointOfInterest;
        private WaypointV2MissionTypes.WaypointV2FlightPathMode flightPathMode = WaypointV2MissionTypes.WaypointV2FlightPathMode.GOTO_POINT_CURVE_AND_STOP;
        private WaypointV2MissionTypes.WaypointV2HeadingMode headingMode = WaypointV2MissionTypes.WaypointV2HeadingMode.AUTO;
        private float heading;
        private boolean usingWaypointAutoFlightSpeed;
        private float autoFlightSpeed;
        private float maxFlightSpeed;
        private float dampingDistance;

        public Builder setCoordinate(LocationCoordinate2D coordinate) {
            this.coordinate = coordinate;
            return this;
        }

        public Builder setAltitude(double altitude) {
            this.altitude = altitude;
            return this;
        }

        public Builder setPointOfInterest(LocationCoordinate2D pointOfInterest) {
            this.pointOfInterest = pointOfInterest;
            return this;
        }

        public Builder setFlightPathMode(WaypointV2MissionTypes.WaypointV2FlightPathMode flightPathMode) {
            this.flightPathMode = flightPathMode;
            return this;
        }

        public Builder setHeadingMode(WaypointV2MissionTypes.WaypointV2HeadingMode headingMode) {
            this.headingMode = headingMode;
            return this;
        }

        public Builder setHeading(float heading) {
            this.heading = heading;
            return this;
        }

        public Builder setUsingWaypointAutoFlightSpeed(boolean using) {
            this.usingWaypointAutoFlightSpeed = using;
            return this;
        }

        public Builder setAutoFlightSpeed(float speed) {
            this.autoFlightSpeed = speed;
            return this;
        }

        public Builder setMaxFlightSpeed(float speed) {
            this.maxFlightSpeed = speed;
            return this;
        }

        public Builder setDampingDistance(float distance) {
            this.dampingDistance = distance;
            return this;
        }

        public WaypointV2 build() {
            return new WaypointV2(this);
        }
    }
}
