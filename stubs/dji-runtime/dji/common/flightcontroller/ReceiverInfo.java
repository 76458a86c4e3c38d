// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.ReceiverInfo: what one RTK
// receiver tracks of one satellite constellation.
package dji.common.flightcontroller;

public final class ReceiverInfo {
    private final boolean constellationSupported;
    private final int satelliteCount;

    private ReceiverInfo(boolean constellationSupported, int satelliteCount) {
        this.constellationSupported = constellationSupported;
        this.satelliteCount = satelliteCount;
    }

    public static ReceiverInfo createInstance(boolean constellationSupported, int satelliteCount) {
        return new ReceiverInfo(constellationSupported, constellationSupported ? satelliteCount : 0);
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }
}
