// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.ConnectionFailSafeBehavior.
package dji.common.flightcontroller;

public enum ConnectionFailSafeBehavior {
    HOVER, LANDING, GO_HOME, UNKNOWN
}
