// Run-time stand-in for the DJI SDK's dji.common.camera.LaserError: the state of a laser rangefinder's measurement.
package dji.common.camera;

public enum LaserError {
    NORMAL, TOO_CLOSE, TOO_FAR, NO_SIGNAL, UNKNOWN
}
