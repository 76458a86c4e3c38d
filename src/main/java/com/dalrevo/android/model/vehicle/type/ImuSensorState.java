package com.dalrevo.android.model.vehicle.type;

/**
 * State of an IMU sensor (gyroscope or accelerometer).
 */
public enum ImuSensorState {
    /**
     * Sensor state not reported yet.
     */
    UNKNOWN,
    DISCONNECTED,
    CALIBRATING,
    CALIBRATION_FAILED,
    DATA_EXCEPTION,
    WARMING_UP,
    IN_MOTION,
    NORMAL_BIAS,
    MEDIUM_BIAS,
    LARGE_BIAS
}
