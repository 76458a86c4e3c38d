// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.virtualstick.YawControlMode.
package dji.common.flightcontroller.virtualstick;

public enum YawControlMode {
    ANGLE, ANGULAR_VELOCITY
}
