// Run-time stand-in for the DJI SDK's dji.sdk.gimbal.Gimbal: the stand-in aircraft's gimbal; it
// keeps its attitude and pushes it through KeyManager.
package dji.sdk.gimbal;

import dji.common.gimbal.Attitude;
import dji.common.gimbal.CapabilityKey;
import dji.common.util.DJIParamMinMaxCapability;
import dji.keysdk.GimbalKey;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseComponent;

import java.util.HashMap;

public class Gimbal extends BaseComponent {
    private Attitude attitude = new Attitude(0f, 0f, 0f);

    public Gimbal(int index, String serialNumber, String firmwareVersion) {
        super(index, serialNumber, firmwareVersion);
    }

    // ---- stand-in hooks (not SDK members) ----

    /**
     * Pushes what the SDK reports once the gimbal connects: serial number, firmware version, the
     * pitch range (-90 to 30 degrees; roll and yaw not adjustable) and the attitude.
     */
    public void standInPushState(String serialNumber, String firmwareVersion) {
        final KeyManager keyManager = KeyManager.getInstance();
        keyManager.standInPush(GimbalKey.create(GimbalKey.SERIAL_NUMBER, getIndex()), serialNumber);
        keyManager.standInPush(GimbalKey.create(GimbalKey.FIRMWARE_VERSION, getIndex()), firmwareVersion);
        final HashMap<CapabilityKey, DJIParamMinMaxCapability> capabilities = new HashMap<>();
        capabilities.put(CapabilityKey.ADJUST_PITCH, new DJIParamMinMaxCapability(true, -90, 30));
        capabilities.put(CapabilityKey.ADJUST_ROLL, new DJIParamMinMaxCapability(false, 0, 0));
        capabilities.put(CapabilityKey.ADJUST_YAW, new DJIParamMinMaxCapability(false, 0, 0));
        keyManager.standInPush(GimbalKey.create(GimbalKey.CAPABILITIES, getIndex()), capabilities);
        standInSetAttitude(standInAttitude());
    }

    public synchronized Attitude standInAttitude() {
        return attitude;
    }

    public synchronized void standInSetAttitude(Attitude attitude) {
        this.attitude = attitude;
        KeyManager.getInstance().standInPush(GimbalKey.create(GimbalKey.ATTITUDE_IN_DEGREES, getIndex()), attitude);
    }
}
