// Run-time stand-in for the DJI SDK's dji.sdk.remotecontroller.RemoteController: the stand-in
// aircraft's remote controller (serial number, firmware version, battery, flight mode switch, and
// its hardware state: the shutter button, which a test or try presses and releases).
package dji.sdk.remotecontroller;

import dji.common.remotecontroller.BatteryState;
import dji.common.remotecontroller.HardwareState;
import dji.keysdk.KeyManager;
import dji.keysdk.RemoteControllerKey;
import dji.sdk.base.BaseComponent;

public class RemoteController extends BaseComponent {
    private final String serialNumber;
    private final String firmwareVersion;
    private volatile HardwareState.FlightModeSwitch flightModeSwitch = HardwareState.FlightModeSwitch.POSITION_ONE;
    private volatile HardwareState.HardwareStateCallback hardwareStateCallback;

    public RemoteController(String serialNumber, String firmwareVersion) {
        super(0, serialNumber, firmwareVersion);
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
    }

    /** The callback gets the hardware state each time a button of the controller is pressed or released. */
    public void setHardwareStateCallback(HardwareState.HardwareStateCallback callback) {
        this.hardwareStateCallback = callback;
    }

    // ---- stand-in hooks (not SDK members) ----

    public void standInPushState() {
        final KeyManager keyManager = KeyManager.getInstance();
        keyManager.standInPush(RemoteControllerKey.create(RemoteControllerKey.SERIAL_NUMBER), serialNumber);
        keyManager.standInPush(RemoteControllerKey.create(RemoteControllerKey.FIRMWARE_VERSION), firmwareVersion);
        // The battery state pushed here is always the same fixed value, whereas the SDK reports
        // the controller's actual charge.
        keyManager.standInPush(RemoteControllerKey.create(RemoteControllerKey.BATTERY_STATE), new BatteryState(4200, 80));
        keyManager.standInPush(RemoteControllerKey.create(RemoteControllerKey.FLIGHT_MODE_SWITCH_POSITION), flightModeSwitch);
    }

    /** The user presses (true) or releases (false) the shutter button. */
    public void standInShutterButton(boolean pressed) {
        final HardwareState state = new HardwareState();
        state.setShutterButton(new HardwareState.Button(true, pressed));
        final HardwareState.HardwareStateCallback callback = hardwareStateCallback;
        if (callback != null) {
            callback.onUpdate(state);
        }
    }

    /** The user moves the flight mode switch. */
    public void standInFlightModeSwitch(HardwareState.FlightModeSwitch position) {
        flightModeSwitch = position;
        KeyManager.getInstance().standInPush(RemoteControllerKey.create(RemoteControllerKey.FLIGHT_MODE_SWITCH_POSITION), position);
    }
}
