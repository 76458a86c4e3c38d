// Run-time stand-in for the DJI SDK's dji.common.airlink.WifiDataRate: the Wi-Fi link's video bandwidth.
package dji.common.airlink;

public enum WifiDataRate {
    RATE_1_MBPS, RATE_2_MBPS, RATE_4_MBPS, UNKNOWN
}
