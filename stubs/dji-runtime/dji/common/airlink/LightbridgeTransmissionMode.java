// Run-time stand-in for the DJI SDK's dji.common.airlink.LightbridgeTransmissionMode: the Lightbridge link's video quality or latency preference.
package dji.common.airlink;

public enum LightbridgeTransmissionMode {
    HIGH_QUALITY, LOW_LATENCY, UNKNOWN
}
