// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.virtualstick.RollPitchControlMode.
package dji.common.flightcontroller.virtualstick;

public enum RollPitchControlMode {
    ANGLE, VELOCITY
}
