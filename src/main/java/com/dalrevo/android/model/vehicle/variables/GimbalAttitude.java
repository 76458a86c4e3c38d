package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.dto.MinMaxInt;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;

/**
 * Gimbal angles in degrees and the ranges each axis can be turned in (null when the axis cannot be
 * turned). Angle changes are reported to the container under the gimbal telemetry keys.
 */
public class GimbalAttitude {
    public volatile double pitch = 0;
    public volatile double roll = 0;
    public volatile double yaw = 0;

    public volatile MinMaxInt pitchCapability = null;
    public volatile MinMaxInt rollCapability = null;
    public volatile MinMaxInt yawCapability = null;
    public volatile boolean isSupported = false;

    public volatile String firmwareVersion = null;
    public volatile String serialNumber = null;

    private final VehicleModelContainer vehicleModelContainer;

    public GimbalAttitude(VehicleModelContainer vehicleModelContainer) {
        this.vehicleModelContainer = vehicleModelContainer;
    }

    /**
     * Returns true when any angle changed; only the changed ones are reported.
     */
    public boolean setValues(double pitch, double roll, double yaw) {
        boolean changed = false;
        // Exact comparison: a value equal to the stored one is not reported, so repeating
        // unchanged angles sends nothing. NaN never equals itself and is reported every time.
        if (this.pitch != pitch) {
            // The field is written before the report, so a handler reading it sees the new angle.
            this.pitch = pitch;
            vehicleModelContainer.TelemetryUpdated(VehicleModelContainer.GIMBAL_PITCH, pitch);
            changed = true;
        }
        if (this.roll != roll) {
            this.roll = roll;
            vehicleModelContainer.TelemetryUpdated(VehicleModelContainer.GIMBAL_ROLL, roll);
            changed = true;
        }
        if (this.yaw != yaw) {
            this.yaw = yaw;
            vehicleModelContainer.TelemetryUpdated(VehicleModelContainer.GIMBAL_YAW, yaw);
            changed = true;
        }
        return changed;
    }
}
