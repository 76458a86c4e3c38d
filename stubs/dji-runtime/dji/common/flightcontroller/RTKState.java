// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.RTKState (with its Builder): one
// report of an RTK module: its fix, its receivers' satellites, the positions of the aircraft's
// antenna and of the base station, and whether the aircraft flies by it.
package dji.common.flightcontroller;

import dji.common.flightcontroller.rtk.LocationStandardDeviation;
import dji.common.model.LocationCoordinate2D;

public final class RTKState {
    private final Builder b;

    public RTKState(Builder builder) {
        this.b = builder;
    }

    public PositioningSolution getPositioningSolution() {
        return b.positioningSolution;
    }

    public boolean isRTKBeingUsed() {
        return b.rtkBeingUsed;
    }

    /**
     * Always false in this stub, since its Builder never sets it, whereas the DJI SDK reports
     * whether the RTK heading is valid.
     */
    public boolean isHeadingValid() {
        return b.headingValid;
    }

    public LocationStandardDeviation getMobileStationStandardDeviation() {
        return b.mobileStationStandardDeviation;
    }

    public LocationCoordinate2D getFusionMobileStationLocation() {
        return b.msFusionLocation;
    }

    public float getMobileStationAltitude() {
        return b.msAntenna1Altitude;
    }

    /**
     * This stub's Builder never sets the base station or any receiver but the two GPS ones, so
     * these getters always give (0, 0), altitude 0 and receivers tracking nothing, unlike the DJI
     * SDK, which reports what the base station and each receiver actually have.
     */
    public LocationCoordinate2D getBaseStationLocation() {
        return b.bsLocation;
    }

    public float getBaseStationAltitude() {
        return b.bsAltitude;
    }

    public ReceiverInfo getMobileStationReceiver1GPSInfo() {
        return b.msReceiver1[0];
    }

    public ReceiverInfo getMobileStationReceiver1BeiDouInfo() {
        return b.msReceiver1[1];
    }

    public ReceiverInfo getMobileStationReceiver1GLONASSInfo() {
        return b.msReceiver1[2];
    }

    public ReceiverInfo getMobileStationReceiver1GalileoInfo() {
        return b.msReceiver1[3];
    }

    public ReceiverInfo getMobileStationReceiver2GPSInfo() {
        return b.msReceiver2[0];
    }

    public ReceiverInfo getMobileStationReceiver2BeiDouInfo() {
        return b.msReceiver2[1];
    }

    public ReceiverInfo getMobileStationReceiver2GLONASSInfo() {
        return b.msReceiver2[2];
    }

    public ReceiverInfo getMobileStationReceiver2GalileoInfo() {
        return b.msReceiver2[3];
    }

    public ReceiverInfo getBaseStationReceiverGPSInfo() {
        return b.bsReceiver[0];
    }

    public ReceiverInfo getBaseStationReceiverBeiDouInfo() {
        return b.bsReceiver[1];
    }

    public ReceiverInfo getBaseStationReceiverGLONASSInfo() {
        return b.bsReceiver[2];
    }

    public ReceiverInfo getBaseStationReceiverGalileoInfo() {
        return b.bsReceiver[3];
    }

    /** Unset receivers track nothing; an unset base station is at (0, 0), altitude 0. */
    public static final class Builder {
        private static final ReceiverInfo NOTHING = ReceiverInfo.createInstance(false, 0);

        private PositioningSolution positioningSolution = PositioningSolution.NONE;
        private boolean rtkBeingUsed;
        private boolean headingValid;
        private LocationStandardDeviation mobileStationStandardDeviation = new LocationStandardDeviation(0, 0, 0);
        private LocationCoordinate2D msFusionLocation = new LocationCoordinate2D(0, 0);
        private float msAntenna1Altitude;
        private LocationCoordinate2D bsLocation = new LocationCoordinate2D(0, 0);
        private float bsAltitude;
        // GPS, BeiDou, GLONASS, Galileo
        private final ReceiverInfo[] msReceiver1 = {NOTHING, NOTHING, NOTHING, NOTHING};
        private final ReceiverInfo[] msReceiver2 = {NOTHING, NOTHING, NOTHING, NOTHING};
        private final ReceiverInfo[] bsReceiver = {NOTHING, NOTHING, NOTHING, NOTHING};

        public Builder() {
        }

        public Builder positioningSolution(PositioningSolution positioningSolution) {
            this.positioningSolution = positioningSolution;
            return this;
        }

        public Builder isRTKBeingUsed(boolean rtkBeingUsed) {
            this.rtkBeingUsed = rtkBeingUsed;
            return this;
        }

        public Builder mobileStationStandardDeviation(LocationStandardDeviation deviation) {
            this.mobileStationStandardDeviation = deviation;
            return this;
        }

        public Builder msFusionLocation(LocationCoordinate2D location) {
            this.msFusionLocation = location;
            return this;
        }

        public Builder msAntenna1Altitude(float altitude) {
            this.msAntenna1Altitude = altitude;
            return this;
        }

        public Builder msReceiver1GPSInfo(ReceiverInfo info) {
            msReceiver1[0] = info;
            return this;
        }

        public Builder msReceiver2GPSInfo(ReceiverInfo info) {
            msReceiver2[0] = info;
            return this;
        }

        public RTKState build() {
            return new RTKState(this);
        }
    }
}
