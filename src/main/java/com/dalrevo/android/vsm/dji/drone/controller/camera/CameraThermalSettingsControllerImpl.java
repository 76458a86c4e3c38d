/*
 * Drives isotherm settings on a thermal Lens, clamping requested bounds and allowing one lens
 * write in flight per bound. setConfiguringLens must run first; every other method except the two
 * range getters throws IllegalStateException without a lens. A setter clamps into the lens range
 * and keeps the bound strictly on its side of the last confirmed opposite bound. It then either
 * sends the value or parks it as the single pending request, replacing any earlier one. The
 * completion handler reports the result, then sends the pending value or releases the busy flag.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.vsm.dji.drone.callback.ResultCallback;

public class CameraThermalSettingsControllerImpl implements CameraThermalSettingsController {
    /**
     * Each lock guards one bound's busy flag and pending slot, so lower and upper writes proceed
     * independently.
     */
    private final Object maxTempLock = new Object();
    private final Object minTempLock = new Object();
    private boolean isMinTempLocked = false;
    private boolean isMaxTempLocked = false;

    private Lens thermalLens;

    private Integer maxIsothermTemperature = null;
    private Integer minIsothermTemperature = null;

    /**
     * Last bounds the lens confirmed, used to keep lower below upper; until a write succeeds, a
     * lower request is capped at 0 and an upper request floored at 0.
     */
    private int cachedUpperTemp = 1;
    private int cachedLowerTemp = -1;

    private Integer upperTempToSet;
    private Integer lowTempToSet;

    private ResultCallback<Integer> upperTempCallback;
    private ResultCallback<Integer> lowTempCallback;

    /**
     * One-deep queue per bound: only the latest request made while a write is in flight is sent;
     * earlier parked ones are dropped without a callback.
     */
    private Integer pendingMaxTemperature;
    private Integer pendingMinTemperature;

    private ResultCallback<Integer> pendingMaxCallback;
    private ResultCallback<Integer> pendingMinCallback;

    /**
     * Completion handler for a lower-bound write; it chains itself through the lens callback until
     * no pending value remains.
     */
    private void handleSetLowTemp(Exception exception) {
        if (exception == null) {
            // The cache advances only on success, so a failed write leaves the previous confirmed
            // value constraining upper requests.
            cachedLowerTemp = lowTempToSet;
            if (lowTempCallback != null) {
                lowTempCallback.onResult(null, lowTempToSet);
            }
        } else if (lowTempCallback != null) {
            // Failure is reported with 0 as the value, not the requested one.
            lowTempCallback.onResult(exception, 0);
        }

        synchronized (minTempLock) {
            if (pendingMinTemperature != null) {
                lowTempToSet = pendingMinTemperature;
                lowTempCallback = pendingMinCallback;

                pendingMinTemperature = null;
                pendingMinCallback = null;

                thermalLens.setThermalIsothermLowerValue(lowTempToSet, this::handleSetLowTemp);
            } else {
                // Nothing queued: clear the busy flag so the next setIsothermLowerTemp call goes
                // straight to the lens.
                isMinTempLocked = false;

                lowTempToSet = null;
                lowTempCallback = null;
            }
        }
    }

    /**
     * Mirror of handleSetLowTemp for the upper bound, using maxTempLock and the upper-bound
     * fields.
     */
    private void handleSetUpperTemp(Exception exception) {
        if (exception == null) {
            cachedUpperTemp = upperTempToSet;
            if (upperTempCallback != null) {
                upperTempCallback.onResult(null, upperTempToSet);
            }
        } else if (upperTempCallback != null) {
            upperTempCallback.onResult(exception, 0);
        }

        synchronized (maxTempLock) {
            if (pendingMaxTemperature != null) {
                upperTempToSet = pendingMaxTemperature;
                upperTempCallback = pendingMaxCallback;

                pendingMaxTemperature = null;
                pendingMaxCallback = null;

                thermalLens.setThermalIsothermUpperValue(upperTempToSet, this::handleSetUpperTemp);
            } else {
                isMaxTempLocked = false;

                upperTempToSet = null;
                upperTempCallback = null;
            }
        }
    }

    private void checkIfLensSet() {
        if (thermalLens == null) {
            throw new IllegalStateException("Thermal camera is not set");
        }
    }

    @Override
    public void setConfiguringLens(Lens thermalLens) {
        this.thermalLens = thermalLens;

        // The lens range is read once here; setters clamp against these values, and a null limit
        // disables that side of the clamp.
        maxIsothermTemperature = thermalLens.getThermalIsothermMaxValue();
        minIsothermTemperature = thermalLens.getThermalIsothermMinValue();
    }

    @Override
    public Integer getMaxIsothermTemp() {
        return maxIsothermTemperature;
    }

    @Override
    public Integer getMinIsothermTemp() {
        return minIsothermTemperature;
    }

    @Override
    public void setIsothermLowerTemp(int low, ResultCallback<Integer> callback) {
        checkIfLensSet();

        // Max is applied before min, so if the range were inverted the min would win.
        if (maxIsothermTemperature != null && low > maxIsothermTemperature) {
            low = maxIsothermTemperature;
        }
        if (minIsothermTemperature != null && low < minIsothermTemperature) {
            low = minIsothermTemperature;
        }

        // Example: range -20..150, cachedUpperTemp 30, request 200 becomes 150 after clamping,
        // then 29 because it must stay below the upper bound.
        if (cachedUpperTemp <= low) {
            low = cachedUpperTemp - 1;
        }

        synchronized (minTempLock) {
            if (!isMinTempLocked) {
                isMinTempLocked = true;
                lowTempCallback = callback;
                lowTempToSet = low;

                // handleSetLowTemp runs when the lens reports back and drains any request parked
                // meanwhile.
                thermalLens.setThermalIsothermLowerValue(low, this::handleSetLowTemp);
            } else {
                pendingMinCallback = callback;
                pendingMinTemperature = low;
            }
        }
    }

    @Override
    public void setIsothermUpperTemp(int high, ResultCallback<Integer> callback) {
        checkIfLensSet();

        if (maxIsothermTemperature != null && high > maxIsothermTemperature) {
            high = maxIsothermTemperature;
        }
        if (minIsothermTemperature != null && high < minIsothermTemperature) {
            high = minIsothermTemperature;
        }

        // Example: cachedLowerTemp 10 and request 5 gives high 11, one above the confirmed lower
        // bound.
        if (cachedLowerTemp >= high) {
            high = cachedLowerTemp + 1;
        }

        synchronized (maxTempLock) {
            if (!isMaxTempLocked) {
                isMaxTempLocked = true;
                upperTempCallback = callback;
                upperTempToSet = high;

                thermalLens.setThermalIsothermUpperValue(high, this::handleSetUpperTemp);
            } else {
                pendingMaxCallback = callback;
                pendingMaxTemperature = high;
            }
        }
    }

    @Override
    public Integer getIsothermLowerTemp() {
        checkIfLensSet();

        return thermalLens.getThermalIsothermLowerValue();
    }

    @Override
    public Integer getIsothermUpperTemp() {
        checkIfLensSet();

        return thermalLens.getThermalIsothermUpperValue();
    }

    @Override
    public void setIsothermSettingsEnabled(boolean enabled, ResultCallback<Boolean> callback) {
        checkIfLensSet();

        // Lens errors are wrapped in an IllegalStateException carrying the SDK message, and false
        // is reported as the value.
        thermalLens.setThermalIsothermEnabled(
                enabled,
                (exception) -> {
                    if (exception == null) {
                        if (callback != null) {
                            callback.onResult(null, enabled);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(new IllegalStateException(String.format(
                                    "DJI SDK error raised: %s",
                                    exception.getMessage()
                            )), false);
                        }
                    }
                }
        );
    }

    @Override
    public Boolean getIsothermSettingsEnabled() {
        checkIfLensSet();

        return thermalLens.getThermalIsothermEnabled();
    }
}
