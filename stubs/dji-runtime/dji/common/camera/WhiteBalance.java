// Run-time stand-in for the DJI SDK's dji.common.camera.WhiteBalance: a white balance preset with its
// colour temperature (in hundreds of kelvin, used by CUSTOM).
package dji.common.camera;

import java.util.Objects;

public class WhiteBalance {
    private final SettingsDefinitions.WhiteBalancePreset whiteBalancePreset;
    private final int colorTemperature;

    public WhiteBalance(SettingsDefinitions.WhiteBalancePreset whiteBalancePreset, int colorTemperature) {
        this.whiteBalancePreset = whiteBalancePreset;
        this.colorTemperature = colorTemperature;
    }

    public SettingsDefinitions.WhiteBalancePreset getWhiteBalancePreset() {
        return whiteBalancePreset;
    }

    public int getColorTemperature() {
        return colorTemperature;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WhiteBalance && ((WhiteBalance) o).whiteBalancePreset == whiteBalancePreset
                && ((WhiteBalance) o).colorTemperature == colorTemperature;
    }

    @Override
    public int hashCode() {
        return Objects.hash(whiteBalancePreset, colorTemperature);
    }
}
