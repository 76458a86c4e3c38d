// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.simulator.InitializationData:
// where the aircraft's simulator starts, how often it reports and how many satellites it shows.
package dji.common.flightcontroller.simulator;

import dji.common.model.LocationCoordinate2D;

public final class InitializationData {
    private final LocationCoordinate2D location;
    private final int updateFrequency;
    private final int satelliteCount;

    private InitializationData(LocationCoordinate2D location, int updateFrequency, int satelliteCount) {
        this.location = location;
        this.updateFrequency = updateFrequency;
        this.satelliteCount = satelliteCount;
    }

    public static InitializationData createInstance(LocationCoordinate2D location, int updateFrequency, int satelliteCount) {
        return new InitializationData(location, updateFrequency, satelliteCount);
    }

    public LocationCoordinate2D getLocation() {
        return location;
    }

    public int getUpdateFrequency() {
        return updateFrequency;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }
}
