// Run-time stand-in for the DJI SDK's dji.common.airlink.LightbridgeDataRate: the Lightbridge link's video bandwidth.
package dji.common.airlink;

public enum LightbridgeDataRate {
    BANDWIDTH_4_MBPS, BANDWIDTH_6_MBPS, BANDWIDTH_8_MBPS, BANDWIDTH_10_MBPS, UNKNOWN
}
