// Run-time stand-in for the DJI SDK's dji.keysdk.AirLinkKey (keys of the AirLink component the program uses).
package dji.keysdk;

public class AirLinkKey extends DJIKey {
    public static final String UPLINK_SIGNAL_QUALITY = "UplinkSignalQuality";
    public static final String DOWNLINK_SIGNAL_QUALITY = "DownlinkSignalQuality";

    private AirLinkKey(String subComponent, String paramKey) {
        super("AirLink", 0, subComponent, 0, paramKey);
    }

    public static AirLinkKey createOcuSyncLinkKey(String paramKey) {
        return new AirLinkKey("OcuSyncLink", paramKey);
    }

    public static AirLinkKey createLightbridgeLinkKey(String paramKey) {
        return new AirLinkKey("LightbridgeLink", paramKey);
    }

    public static AirLinkKey createWiFiLinkKey(String paramKey) {
        return new AirLinkKey("WiFiLink", paramKey);
    }
}
