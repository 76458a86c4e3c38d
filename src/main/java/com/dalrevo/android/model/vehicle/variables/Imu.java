/*
 * Tracks gyroscope and accelerometer states, reports whether an update changed them, and formats
 * both as one label.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.vehicle.type.ImuSensorState;

public class Imu {

	public volatile ImuSensorState gyroscopeState = ImuSensorState.UNKNOWN;
	public volatile ImuSensorState accelerometerState = ImuSensorState.UNKNOWN;

	public boolean setValues(ImuSensorState gyroState, ImuSensorState accelState) {
		// Returns false when both states already match, so callers can skip unchanged updates.
		if ((gyroscopeState == gyroState) && (accelerometerState == accelState))
			return false;

		gyroscopeState = gyroState;
		accelerometerState = accelState;
		return true;
	}

	public String toImuString() {
		// Both fields are read once so the label uses one consistent pair.
		ImuSensorState gyroState = gyroscopeState;
		ImuSensorState accelState = accelerometerState;
		StringBuilder builder = new StringBuilder();
		if (gyroState != null) {
			builder.append("GYRO_");
			builder.append(gyroState.name());
		}
		// The space is added only when gyro text was written, giving "GYRO_<name> ACCEL_<name>".
		if (builder.length() > 0) {
			builder.append(" ");
		}
		if (accelState != null) {
			builder.append("ACCEL_");
			builder.append(accelState.name());
		}
		return builder.toString();
	}
}
