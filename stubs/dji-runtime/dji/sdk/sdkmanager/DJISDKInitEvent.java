// Run-time stand-in for the DJI SDK's dji.sdk.sdkmanager.DJISDKInitEvent (the stand-in never raises one).
package dji.sdk.sdkmanager;

public class DJISDKInitEvent {
    private DJISDKInitEvent() {
    }
}
