// Run-time stand-in for the DJI SDK's dji.sdk.gimbal.Gimbal: the stand-in aircraft's gimbal; it
// keeps its attitude, turns it as rotations command (pitch only) and pushes it through KeyManager.
package dji.sdk.gimbal;

import dji.common.error.DJIError;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.DJIParamMinMaxCapability;
import dji.keysdk.GimbalKey;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseComponent;

import java.util.HashMap;

public class Gimbal extends BaseComponent {
    private static final int PITCH_MIN = -90;
    private static final int PITCH_MAX = 30;
    /** How long the stand-in gimbal turns at the speed of one SPEED rotation; callers repeat it to go on. */
    private static final float SPEED_ROTATION_SECONDS = 0.1f;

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
        capabilities.put(CapabilityKey.ADJUST_PITCH, new DJIParamMinMaxCapability(true, PITCH_MIN, PITCH_MAX));
        capabilities.put(CapabilityKey.ADJUST_ROLL, new DJIParamMinMaxCapability(false, 0, 0));
        capabilities.put(CapabilityKey.ADJUST_YAW, new DJIParamMinMaxCapability(false, 0, 0));
        keyManager.standInPush(GimbalKey.create(GimbalKey.CAPABILITIES, getIndex()), capabilities);
        standInSetAttitude(standInAttitude());
    }

    /**
     * The GimbalKey.ROTATE action: turns the pitch to the rotation's angle (ABSOLUTE_ANGLE), by it
     * (RELATIVE_ANGLE) or at its speed for SPEED_ROTATION_SECONDS (SPEED), within the pitch range.
     */
    public synchronized DJIError standInRotate(Object... arguments) {
        final Rotation rotation = (Rotation) arguments[0];
        if (rotation.getPitch() == Rotation.NO_ROTATION) {
            return null;
        }
        final float pitch;
        if (rotation.getMode() == RotationMode.ABSOLUTE_ANGLE) {
            pitch = rotation.getPitch();
        } else if (rotation.getMode() == RotationMode.RELATIVE_ANGLE) {
            pitch = attitude.getPitch() + rotation.getPitch();
        } else {
            pitch = attitude.getPitch() + rotation.getPitch() * SPEED_ROTATION_SECONDS;
        }
        // The pitch is set at once and the rotation's time is ignored, unlike a real gimbal, which
        // turns over that time.
        standInSetAttitude(new Attitude(Math.max(PITCH_MIN, Math.min(PITCH_MAX, pitch)), attitude.getRoll(), attitude.getYaw()));
        return null;
    }

    public synchronized Attitude standInAttitude() {
        return attitude;
    }

    public synchronized void standInSetAttitude(Attitude attitude) {
        this.attitude = attitude;
        KeyManager.getInstance().standInPush(GimbalKey.create(GimbalKey.ATTITUDE_IN_DEGREES, getIndex()), attitude);
    }
}
