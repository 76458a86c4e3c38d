// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.CompassCalibrationState: the
// steps of a compass calibration (read by the UX SDK's compass calibration workflow).
package dji.common.flightcontroller;

public enum CompassCalibrationState {
    NOT_CALIBRATING(4), HORIZONTAL(0), VERTICAL(1), SUCCESSFUL(2), FAILED(3), UNKNOWN(255);

    private final int data;

    CompassCalibrationState(int data) {
        this.data = data;
    }

    public int value() {
        return data;
    }
}
