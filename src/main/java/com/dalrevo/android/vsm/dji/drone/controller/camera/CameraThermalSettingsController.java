/*
 * Contract for isotherm settings on a thermal lens. A lens is assigned, then callers read the
 * allowed temperature range, the enabled flag and the lower and upper bounds, or change them.
 * Changes report their outcome asynchronously through a ResultCallback.
 */
package com.dalrevo.android.vsm.dji.drone.controller.camera;

import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.vsm.dji.drone.callback.ResultCallback;

public interface CameraThermalSettingsController {
    void setConfiguringLens(Lens lens);

    Integer getMaxIsothermTemp();

    Integer getMinIsothermTemp();

    void setIsothermSettingsEnabled(boolean enabled, ResultCallback<Boolean> callback);

    Boolean getIsothermSettingsEnabled();

    void setIsothermLowerTemp(int temp, ResultCallback<Integer> callback);

    void setIsothermUpperTemp(int temp, ResultCallback<Integer> callback);

    Integer getIsothermLowerTemp();

    Integer getIsothermUpperTemp();
}
