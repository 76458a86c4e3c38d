// Run-time stand-in for the DJI SDK's dji.sdk.base.BaseComponent: a component of the stand-in
// aircraft with its index, serial number and firmware version.
package dji.sdk.base;

import dji.common.util.CommonCallbacks;

public abstract class BaseComponent {
    private final int index;
    private final String serialNumber;
    private final String firmwareVersion;
    private volatile boolean connected = true;

    protected BaseComponent(int index, String serialNumber, String firmwareVersion) {
        this.index = index;
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getIndex() {
        return index;
    }

    /**
     * This always succeeds at once, unlike the SDK, which asks the component and can fail.
     */
    public void getSerialNumber(CommonCallbacks.CompletionCallbackWith<String> callback) {
        callback.onSuccess(serialNumber);
    }

    public void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback) {
        callback.onSuccess(firmwareVersion);
    }

    // ---- stand-in hooks (not SDK members) ----

    public void standInSetConnected(boolean connected) {
        this.connected = connected;
    }
}
