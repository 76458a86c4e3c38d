package com.dalrevo.android.model.vehicle.variables;

/**
 * Keeps track of vehicle state, such as armed and flying status.
 * Stores information whether vehicle is in simulation mode.
 */
public class VehicleState
{
    public volatile boolean isSimulatorMode = false;
    public volatile boolean isArmed = false;
    public volatile boolean isFlying = false;
    /**
     * Starts true so callers can tell "not yet reported" apart from "disarmed".
     */
    private volatile boolean isArmedUnknown = true;

    /**
     * Sets armed flag and marks the armed state as known.
     *
     * @param armed current armed flag of the vehicle
     * @return true if state changes, false otherwise
     */
    public boolean setArmed(boolean armed)
    {
        // The first call always clears the unknown flag, even when the armed value is unchanged,
        // and it still returns false in that case.
        boolean changed = false;

        if (isArmed != armed)
        {
            changed = true;
            isArmed = armed;
        }

        if (isArmedUnknown)
            isArmedUnknown = false;

        return changed;
    }

    public boolean isArmedUnknown()
    {
        return isArmedUnknown;
    }

    /**
     * Returns true only when the flag actually changes.
     */
    public boolean setFlying(boolean flying)
    {
        if (isFlying != flying)
        {
            isFlying = flying;

            return true;
        }
        else
            return false;
    }

    public boolean setSimulatorMode(boolean simulator_mode)
    {
        if (isSimulatorMode != simulator_mode)
        {
            isSimulatorMode = simulator_mode;

            return true;
        }
        else
            return false;
    }
}
