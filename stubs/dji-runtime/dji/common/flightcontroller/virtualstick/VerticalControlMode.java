// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.virtualstick.VerticalControlMode.
package dji.common.flightcontroller.virtualstick;

public enum VerticalControlMode {
    VELOCITY, POSITION
}
