// Run-time stand-in for the DJI SDK's dji.sdk.battery.Battery: the stand-in aircraft's battery; it
// pushes its charge, voltage and current through KeyManager.
package dji.sdk.battery;

import dji.keysdk.BatteryKey;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseComponent;

public class Battery extends BaseComponent {
    public Battery(int index, String serialNumber, String firmwareVersion) {
        super(index, serialNumber, firmwareVersion);
    }

    // ---- stand-in hooks (not SDK members) ----

    /** Charge in percent, voltage in millivolts, current in milliamperes (negative: discharging). */
    public void standInSetCharge(int percent, int voltage, int current) {
        final KeyManager keyManager = KeyManager.getInstance();
        keyManager.standInPush(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT, getIndex()), percent);
        keyManager.standInPush(BatteryKey.create(BatteryKey.VOLTAGE, getIndex()), voltage);
        keyManager.standInPush(BatteryKey.create(BatteryKey.CURRENT, getIndex()), current);
    }
}
