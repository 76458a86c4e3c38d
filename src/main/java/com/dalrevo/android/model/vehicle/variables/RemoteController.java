/*
 * Holds remote controller readings: battery percent and energy, firmware and serial strings,
 * location and flight-mode switch position. Each setter writes only when a value differs, and
 * returns true then.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.coordinate.LatLongAlt;

public class RemoteController {
    public volatile int remainPowerPercent = 0, remainEnergy = 0;
    public volatile String firmwareVersion = null, serialNumber = null;
    public volatile LatLongAlt location = null;
    public String flightModeSwitchPosition = null;

    public RemoteController() {
    }

    public boolean setRcBatValue(int remainPowerPercent) {
        if (this.remainPowerPercent != remainPowerPercent) {
            this.remainPowerPercent = remainPowerPercent;
            return true;
        }
        return false;
    }
    /**
     * If either value differs, both are written. For example, the same percent with new energy
     * still writes both and returns true.
     */
    public boolean setValues(int remainPowerPercent, int remainEnergy) {
        if (this.remainPowerPercent != remainPowerPercent || this.remainEnergy != remainEnergy) {
            this.remainPowerPercent = remainPowerPercent;
            this.remainEnergy = remainEnergy;
            return true;
        }
        return false;
    }
}
