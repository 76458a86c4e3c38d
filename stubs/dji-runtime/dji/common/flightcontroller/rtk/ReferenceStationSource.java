// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.rtk.ReferenceStationSource: where
// an RTK module takes its corrections from.
package dji.common.flightcontroller.rtk;

public enum ReferenceStationSource {
    NONE, NETWORK_RTK, BASE_STATION, DPS, CUSTOM_NETWORK_SERVICE, UNKNOWN;

    public interface Callback {
        void onReferenceStationSourceUpdate(ReferenceStationSource source);
    }
}
