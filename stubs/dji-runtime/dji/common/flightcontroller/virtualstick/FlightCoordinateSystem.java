// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.virtualstick.FlightCoordinateSystem.
package dji.common.flightcontroller.virtualstick;

public enum FlightCoordinateSystem {
    GROUND, BODY
}
