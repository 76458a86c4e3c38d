// Run-time stand-in for the DJI SDK's dji.keysdk.GimbalKey (keys of the Gimbal component the program uses).
package dji.keysdk;

public class GimbalKey extends DJIKey {
    public static final String CONNECTION = "Connection";
    public static final String SERIAL_NUMBER = "SerialNumber";
    public static final String FIRMWARE_VERSION = "FirmwareVersion";
    public static final String MODE = "Mode";
    public static final String CAPABILITIES = "Capabilities";
    public static final String ATTITUDE_IN_DEGREES = "AttitudeInDegrees";
    public static final String ROTATE = "Rotate";
    public static final String RESET_GIMBAL = "ResetGimbal";

    private GimbalKey(int index, String subComponent, int subIndex, String paramKey) {
        super("Gimbal", index, subComponent, subIndex, paramKey);
    }

    public static GimbalKey create(String paramKey) {
        return new GimbalKey(0, null, 0, paramKey);
    }

    public static GimbalKey create(String paramKey, int componentIndex) {
        return new GimbalKey(componentIndex, null, 0, paramKey);
    }
}
