// Run-time stand-in for the DJI SDK's dji.sdk.remotecontroller.RemoteController: the stand-in
// aircraft's remote controller (serial number and firmware version).
package dji.sdk.remotecontroller;

import dji.common.remotecontroller.BatteryState;
import dji.common.remotecontroller.HardwareState;
import dji.keysdk.KeyManager;
import dji.keysdk.RemoteControllerKey;
import dji.sdk.base.BaseComponent;

public class RemoteController extends BaseComponent {
    private final String serialNumber;
    private final String firmwareVersion;

    public RemoteController(String serialNumber, String firmwareVersion) {
        super(0, serialNumber, firmwareVersion);
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
    }

    /** The stand-in remote controller has no hardware (sticks, buttons) to report. */
    public void setHardwareStateCallback(HardwareState.HardwareStateCallback callback) {
    }

    // ---- stand-in hooks (not SDK members) ----

    public void standInPushState() {
        final KeyManager keyManager = KeyManager.getInstance();
        keyManager.standInPush(RemoteControllerKey.create(RemoteControllerKey.SERIAL_NUMBER), serialNumber);
        keyManager.standInPush(RemoteControllerKey.create(RemoteControllerKey.FIRMWARE_VERSION), firmwareVersion);
        keyManager.standInPush(RemoteControllerKey.create(RemoteControllerKey.BATTERY_STATE), new BatteryState(4200, 80));
    }
}
