// Run-time stand-in for the DJI SDK's dji.common.gimbal.CapabilityKey.
package dji.common.gimbal;

public enum CapabilityKey {
    ADJUST_PITCH, ADJUST_PITCH_UPWARDS, ADJUST_YAW, ADJUST_ROLL, PITCH_RANGE_EXTENSION, MOVEMENT_SETTINGS, MAXIMUM_PITCH_AXIS_ANGLE
}
