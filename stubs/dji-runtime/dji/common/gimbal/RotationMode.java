// Run-time stand-in for the DJI SDK's dji.common.gimbal.RotationMode: how a gimbal rotation's angles are meant.
package dji.common.gimbal;

public enum RotationMode {
    RELATIVE_ANGLE, ABSOLUTE_ANGLE, SPEED
}
