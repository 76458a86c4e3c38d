package com.dalrevo.android.domain.camera.settings.lens;

/**
 * White balance of a lens: a preset, plus the colour temperature (in units of 100 K) that only the
 * CUSTOM preset uses.
 */
public class WhiteBalance {

    public enum WhiteBalancePreset {
        AUTO,
        SUNNY,
        CLOUDY,
        INDOOR_INCANDESCENT,
        INDOOR_FLUORESCENT,
        CUSTOM
    }

    private final WhiteBalancePreset whiteBalancePreset;
    /**
     * In units of 100 K, so 55 stands for 5500 K.
     */
    private final int colorTemperature;

    /**
     * Presets other than CUSTOM need no temperature, so 0 is stored.
     */
    public WhiteBalance(WhiteBalancePreset whiteBalancePreset) {
        this(whiteBalancePreset, 0);
    }

    public WhiteBalance(WhiteBalancePreset whiteBalancePreset, int colorTemperature) {
        this.whiteBalancePreset = whiteBalancePreset;
        this.colorTemperature = colorTemperature;
    }

    public WhiteBalancePreset getWhiteBalancePreset() {
        return whiteBalancePreset;
    }

    public int getColorTemperature() {
        return colorTemperature;
    }
}
