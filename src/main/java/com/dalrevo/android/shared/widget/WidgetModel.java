/*
 * Tracks which display sources (map, camera, FPV) exist and how they are laid out as a full-screen
 * widget plus an optional mini widget that can be folded. init records the available sources in
 * availableSources and derives a starting layout. The getters then read that layout, and the click
 * handlers swap, fold, unfold or cycle it. Every change writes into the fields of the one
 * WidgetsConfig held in config, so call init before the click handlers.
 */
package com.dalrevo.android.shared.widget;

import java.util.HashSet;

public class WidgetModel {

    /**
     * Starts as the shared DEFAULT instance; initDefault and the click handlers write into its
     * fields, so they change that same object until setConfig installs another.
     */
    private WidgetsConfig config = WidgetsConfig.DEFAULT;

    public enum WidgetConfigType {
        FULLSCREEN_ONLY,
        FULLSCREEN_AND_MINI,
        FULLSCREEN_AND_MINI_FOLDED,
        NONE,
    }

    /**
     * Mutable holder whose public fields WidgetModel writes directly; miniSrc is NO_SRC whenever
     * initDefault picks FULLSCREEN_ONLY or NONE.
     */
    public static class WidgetsConfig {
        public static final WidgetsConfig DEFAULT = new WidgetsConfig(
                WidgetConfigType.FULLSCREEN_AND_MINI,
                WidgetSrcType.CAMERA,
                WidgetSrcType.MAP);
        public WidgetsConfig(WidgetConfigType widgetConfigType, WidgetSrcType fullscreenSrc, WidgetSrcType miniSrc) {
            this.widgetConfigType = widgetConfigType;
            this.fullscreenSrc = fullscreenSrc;
            this.miniSrc = miniSrc;
        }
        public WidgetConfigType widgetConfigType;
        public WidgetSrcType fullscreenSrc;
        public WidgetSrcType miniSrc;
    }

    public enum WidgetSrcType {
        MAP(0), CAMERA(1), FPV(2), NO_SRC(-1);
        private int value;

        /**
         * Any value outside 0 to 2, including NO_SRC's own -1, maps to NO_SRC.
         */
        public static WidgetSrcType getByValue(int val) {
            switch (val) {
                case 0:
                    return MAP;
                case 1:
                    return CAMERA;
                case 2:
                    return FPV;
            }
            return NO_SRC;
        }

        /**
         * Highest real source value; callers add 1 to get the cycle length of 3.
         */
        public static int getMaxValue() {
            return 2;
        }

        public int getValue() {
            return value;
        }

        WidgetSrcType(int value) {
            this.value = value;
        }
    }

    /**
     * Filled only by init; onMiniWidgetSwitchClick skips any source missing from it.
     */
    private HashSet<WidgetSrcType> availableSources = new HashSet<>();

    public void setConfig(WidgetsConfig config) {
        this.config = config;
    }

    public WidgetsConfig getConfig() {
        return this.config;
    }

    /**
     * Clears before adding, so a repeated call reflects only the latest flags. Example: init(true,
     * false, true) gives FPV full screen and MAP mini.
     */
    public void init(boolean hasMap, boolean hasCamera, boolean hasFpv) {
        availableSources.clear();
        if (hasMap) {
            availableSources.add(WidgetSrcType.MAP);
        }

        if (hasCamera) {
            availableSources.add(WidgetSrcType.CAMERA);
        }

        if (hasFpv) {
            availableSources.add(WidgetSrcType.FPV);
        }

        initDefault();
    }

    /**
     * Each branch first resets all three fields, so single-source layouts keep miniSrc at NO_SRC.
     * Later tests rely on earlier ones having failed: the fourth branch means FPV only, the sixth
     * means map and FPV, the seventh means camera and FPV, and the last means all three.
     */
    private void initDefault() {
        boolean hasMap = availableSources.contains(WidgetSrcType.MAP);
        boolean hasCamera = availableSources.contains(WidgetSrcType.CAMERA);
        boolean hasFpv = availableSources.contains(WidgetSrcType.FPV);

        if (!hasMap && !hasCamera && !hasFpv) {
            resetToNull();
        } else if (hasMap && !hasCamera && !hasFpv) {
            // only map
            resetToNull();
            config.widgetConfigType = WidgetConfigType.FULLSCREEN_ONLY;
            config.fullscreenSrc = WidgetSrcType.MAP;
        } else if (!hasMap && hasCamera && !hasFpv) {
            // only camera
            resetToNull();
            config.widgetConfigType = WidgetConfigType.FULLSCREEN_ONLY;
            config.fullscreenSrc = WidgetSrcType.CAMERA;
        } else if (!hasMap && !hasCamera) {
            // only fpv
            resetToNull();
            config.widgetConfigType = WidgetConfigType.FULLSCREEN_ONLY;
            config.fullscreenSrc = WidgetSrcType.FPV;
        } else if (hasMap && hasCamera && !hasFpv) {
            // camera fs, map mini
            resetToNull();
            config.widgetConfigType = WidgetConfigType.FULLSCREEN_AND_MINI;
            config.fullscreenSrc = WidgetSrcType.CAMERA;
            config.miniSrc = WidgetSrcType.MAP;
        } else if (hasMap && !hasCamera) {
            // fpv fs, map mini
            resetToNull();
            config.widgetConfigType = WidgetConfigType.FULLSCREEN_AND_MINI;
            config.fullscreenSrc = WidgetSrcType.FPV;
            config.miniSrc = WidgetSrcType.MAP;
        } else if (!hasMap) {
            // camera fs, fpv mini
            resetToNull();
            config.widgetConfigType = WidgetConfigType.FULLSCREEN_AND_MINI;
            config.fullscreenSrc = WidgetSrcType.CAMERA;
            config.miniSrc = WidgetSrcType.FPV;
        } else {
            // camera fs, map mini
            resetToNull();
            config.widgetConfigType = WidgetConfigType.FULLSCREEN_AND_MINI;
            config.fullscreenSrc = WidgetSrcType.CAMERA;
            config.miniSrc = WidgetSrcType.MAP;
        }

    }

    private void resetToNull() {
        config.widgetConfigType = WidgetConfigType.NONE;
        config.fullscreenSrc = WidgetSrcType.NO_SRC;
        config.miniSrc = WidgetSrcType.NO_SRC;
    }


    public int getSourcesCount() {
        return availableSources.size();
    }

    public boolean isSourceAvailable(WidgetSrcType sourceType) {
        return availableSources.contains(sourceType);
    }

    public WidgetConfigType getWidgetConfigType() {
        return config.widgetConfigType;
    }

    public WidgetSrcType getFullscreenSrc() {
        return config.fullscreenSrc;
    }

    public WidgetSrcType getMiniSrc() {
        return config.miniSrc;
    }

    /**
     * Swaps the full-screen and mini sources, and does nothing unless both widgets are shown
     * unfolded; WithWidgetModelActivity calls it from the same package.
     */
    void onMiniWidgetClick() {
        if (config.widgetConfigType != WidgetConfigType.FULLSCREEN_AND_MINI) {
            return;
        }

        WidgetSrcType tmpSrc = config.miniSrc;
        config.miniSrc = config.fullscreenSrc;
        config.fullscreenSrc = tmpSrc;
    }

    /**
     * Folding keeps both sources, so onExpandMiniWidgetClick restores the same pair.
     */
    public void onMiniWidgetCollapseClick() {
        if (config.widgetConfigType != WidgetConfigType.FULLSCREEN_AND_MINI) {
            return;
        }
        config.widgetConfigType = WidgetConfigType.FULLSCREEN_AND_MINI_FOLDED;
    }

    public void onExpandMiniWidgetClick() {
        if (config.widgetConfigType != WidgetConfigType.FULLSCREEN_AND_MINI_FOLDED) {
            return;
        }
        config.widgetConfigType = WidgetConfigType.FULLSCREEN_AND_MINI;
    }

    public void onMiniWidgetSwitchClick() {
        if (config.widgetConfigType != WidgetConfigType.FULLSCREEN_AND_MINI) {
            return;
        }
        // Starts from the value after the current mini source, modulo 3; a NO_SRC mini (-1) starts
        // at 0, MAP.
        int valueToChange = (config.miniSrc.getValue() + 1) % (WidgetSrcType.getMaxValue() + 1);
        // Skips the full-screen source and unavailable ones. With all three available, full screen
        // CAMERA(1) and mini MAP(0), 1 is skipped and 2 gives FPV. With only map and camera, MAP
        // walks 1, 2, 0 and stays MAP. The loop ends only if some available source differs from
        // the full-screen one.
        while ( valueToChange == config.fullscreenSrc.getValue() ||
                !availableSources.contains(WidgetSrcType.getByValue(valueToChange)) ) {
            valueToChange = (valueToChange+1)%(WidgetSrcType.getMaxValue() + 1);
        }
        config.miniSrc = WidgetSrcType.getByValue(valueToChange);
    }
}
