// Run-time stand-in for the DJI SDK's dji.keysdk.RemoteControllerKey (keys of the RemoteController component the program uses).
package dji.keysdk;

public class RemoteControllerKey extends DJIKey {
    public static final String SERIAL_NUMBER = "SerialNumber";
    public static final String FIRMWARE_VERSION = "FirmwareVersion";
    public static final String MODE = "Mode";
    public static final String BATTERY_STATE = "BatteryState";
    public static final String MASTER_SLAVE_STATE = "MasterSlaveState";
    public static final String GIMBAL_MAPPING_STYLE = "GimbalMappingStyle";
    public static final String FLIGHT_MODE_SWITCH_POSITION = "FlightModeSwitchPosition";
    public static final String RC_HAS_GIMBAL_CONTROL = "RcHasGimbalControl";
    public static final String REQUEST_LEGACY_GIMBAL_CONTROL = "RequestLegacyGimbalControl";

    private RemoteControllerKey(int index, String subComponent, int subIndex, String paramKey) {
        super("RemoteController", index, subComponent, subIndex, paramKey);
    }

    public static RemoteControllerKey create(String paramKey) {
        return new RemoteControllerKey(0, null, 0, paramKey);
    }

}
