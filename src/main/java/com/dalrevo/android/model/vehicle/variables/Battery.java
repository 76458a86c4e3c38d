package com.dalrevo.android.model.vehicle.variables;

/**
 * One flight battery. Energies are in mAh, voltage in mV, temperature in degrees Celsius.
 */
public class Battery {
    /**
     * Fields are volatile one by one, so a reader may see voltage and percent from different
     * updates.
     */
    public volatile boolean exists = false;
    public volatile int remainPowerPercent = 0;
    public volatile int voltage = 0;
    public volatile float temperature = 0;
    public volatile int remainEnergy = 0;
    public volatile int fullChargeEnergy = 0;
    /**
     * 0 or less when the battery does not report it.
     */
    public volatile int lifetimeRemainingPercent = 0;
    public volatile int numberOfDischarge = 0;

    /**
     * For example, 17400 mV gives 17.4 V.
     */
    public static double getCurrentVoltageInVolts(Battery battery) {
        return battery.voltage / 1000.0;
    }
}
