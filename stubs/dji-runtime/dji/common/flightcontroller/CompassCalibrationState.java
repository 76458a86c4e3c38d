// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.CompassCalibrationState: the
// steps of a compass calibration (read by the UX SDK's compass calibration workflow).
package dji.common.flightcontroller;

public enum CompassCalibrationState {
    NOT_CALIBRATING(0), HORIZONTAL(1), VERTICAL(2), SUCCESSFUL(3), FAILED(4), UNKNOWN(255);

    private final int data;

    CompassCalibrationState(int data) {
        this.data = data;
    }

    public int value() {
        return data;
    }
}
