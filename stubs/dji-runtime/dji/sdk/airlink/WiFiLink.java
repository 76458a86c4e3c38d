// Run-time stand-in for the DJI SDK's dji.sdk.airlink.WiFiLink: the Wi-Fi kind of a stand-in
// aircraft's air link (see AirLink); its settings are not reached.
package dji.sdk.airlink;

public class WiFiLink {
    WiFiLink() {
    }
}
