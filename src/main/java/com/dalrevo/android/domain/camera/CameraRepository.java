/*
 * Keeps a static catalog of camera capability profiles keyed by exact camera name, built once
 * during class initialization. Each constant is configured through chained setters that return the
 * same instance, then registered in the shared map by the static block, and findByCameraName reads
 * that map. A profile answers interval questions from its sorted interval array and lists its
 * supported display and shoot-photo modes. Profiles given no intervals keep a null array, and
 * profiles given no modes keep empty lists.
 */
package com.dalrevo.android.domain.camera;

import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.domain.camera.settings.lens.DisplayMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraRepository {

    /**
     * Shared mutable map filled only by the static block below; each key is the profile's
     * cameraName.
     */
    public static final Map<String, CameraCapabilities> CAMERA_SPECIFICATIONS = new HashMap<>();
    /**
     * The varargs are sorted when stored, so this profile holds 2, 4, 6, 8, 10.
     */
    public static final CameraCapabilities ZENMUSE_X7 = new CameraCapabilities("Zenmuse X7")
            .setPhotoIntervalValues(2, 6, 8, 10, 4);
    public static final CameraCapabilities ZENMUSE_XT2V = new CameraCapabilities("Zenmuse XT2-Visual")
            .setPhotoIntervalValues(2, 3, 5, 7, 10, 15, 20);
    public static final CameraCapabilities ZENMUSE_XT2_IR = new CameraCapabilities("Zenmuse XT2-Thermal")
            .setPhotoIntervalValues(2, 3, 5, 7, 10, 15, 20)
            .setSupportedDisplayModes(DisplayMode.VISUAL_ONLY, DisplayMode.THERMAL_ONLY, DisplayMode.MSX);
    public static final CameraCapabilities MAVIC_2_ENTERPRISE_DUAL_IR = new CameraCapabilities("Mavic 2 Enterprise Dual-Thermal")
            .setSupportedDisplayModes(DisplayMode.VISUAL_ONLY, DisplayMode.THERMAL_ONLY, DisplayMode.MSX);
    public static final CameraCapabilities ZENMUSE_Z30 = new CameraCapabilities("Zenmuse Z30")
            .setPhotoIntervalValues(2, 3, 4, 7, 10, 15, 20);
    /**
     * No setters are called: intervals stay null and both mode lists stay empty.
     */
    public static final CameraCapabilities MAVIC_2_ENTERPRISE_ADVANCED = new CameraCapabilities("Mavic 2 Enterprise Advanced Camera");
    public static final CameraCapabilities ZENMUSE_H20 = new CameraCapabilities("Zenmuse H20")
            .setSupportedShootPhotoModes(ShootPhotoMode.SINGLE, ShootPhotoMode.INTERVAL);
    public static final CameraCapabilities ZENMUSE_H20T = new CameraCapabilities("Zenmuse H20T")
            .setSupportedShootPhotoModes(ShootPhotoMode.SINGLE, ShootPhotoMode.INTERVAL);

    static {
        // Runs after the constants above are initialized, because static initializers execute in
        // textual order; every name is distinct, so no entry overwrites another.
        CAMERA_SPECIFICATIONS.put(ZENMUSE_X7.cameraName, ZENMUSE_X7);
        CAMERA_SPECIFICATIONS.put(ZENMUSE_XT2V.cameraName, ZENMUSE_XT2V);
        CAMERA_SPECIFICATIONS.put(ZENMUSE_XT2_IR.cameraName, ZENMUSE_XT2_IR);
        CAMERA_SPECIFICATIONS.put(MAVIC_2_ENTERPRISE_DUAL_IR.cameraName, MAVIC_2_ENTERPRISE_DUAL_IR);
        CAMERA_SPECIFICATIONS.put(ZENMUSE_Z30.cameraName, ZENMUSE_Z30);
        CAMERA_SPECIFICATIONS.put(MAVIC_2_ENTERPRISE_ADVANCED.cameraName, MAVIC_2_ENTERPRISE_ADVANCED);
        CAMERA_SPECIFICATIONS.put(ZENMUSE_H20.cameraName, ZENMUSE_H20);
        CAMERA_SPECIFICATIONS.put(ZENMUSE_H20T.cameraName, ZENMUSE_H20T);
    }

    /**
     * Exact, case-sensitive key lookup that returns null for any name not registered.
     */
    public static CameraCapabilities findByCameraName(final String cameraName) {
        return CAMERA_SPECIFICATIONS.get(cameraName);
    }

    public static class CameraCapabilities {

        public final String cameraName;
        /**
         * Stays null until setPhotoIntervalValues runs; once set, it is in ascending order.
         */
        int[] photoIntervalValues;
        List<DisplayMode> supportedDisplayModes = new ArrayList<>();
        List<ShootPhotoMode> supportedShootPhotoModes = new ArrayList<>();

        CameraCapabilities(final String cameraName) {
            this.cameraName = cameraName;
        }

        /**
         * Keeps the passed array itself and sorts it in place, so the stored field ends up sorted;
         * getFastestSupported depends on that order.
         */
        CameraCapabilities setPhotoIntervalValues(int... intervals) {
            photoIntervalValues = intervals;
            Arrays.sort(intervals);
            return this;
        }

        /**
         * Replaces the list with a new ArrayList copied from the arguments, so the list stays
         * resizable.
         */
        public CameraCapabilities setSupportedDisplayModes(DisplayMode... supportedDisplayModes) {
            this.supportedDisplayModes = new ArrayList<>(Arrays.asList(supportedDisplayModes));
            return this;
        }

        /**
         * Returns the stored array itself, or null when no intervals were set.
         */
        public int[] getPhotoIntervals() {
            return photoIntervalValues;
        }

        /**
         * Linear scan for an exact match; returns false when no intervals are set.
         */
        public boolean isSupported(int photoIntervalValue) {
            if (isPhotoIntervalsNullOrEmpty()) {
                return false;
            }
            for (int interval : photoIntervalValues) {
                if (interval == photoIntervalValue) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the largest supported interval not above desiredInterval by scanning down from
         * the top of the sorted array. With 2, 4, 6, 8, 10, a desired 7 gives 6 and a desired 12
         * gives 10. A desired 1 matches nothing, so the loop ends on index 0 and gives 2. Without
         * intervals, the desired value comes back unchanged.
         */
        public int getFastestSupported(int desiredInterval) {
            if (isPhotoIntervalsNullOrEmpty()) {
                return desiredInterval;
            }
            int i = photoIntervalValues[0];
            for (int index = photoIntervalValues.length - 1; index >= 0; index--) {
                i = photoIntervalValues[index];
                if (i <= desiredInterval) {
                    return i;
                }
            }
            // Reached only when every interval exceeds the desired one; i then holds the smallest.
            return i;
        }

        private boolean isPhotoIntervalsNullOrEmpty() {
            return photoIntervalValues == null || photoIntervalValues.length == 0;
        }

        /**
         * Returns the profile's own list, so changes made through it persist in the shared
         * constant.
         */
        public List<DisplayMode> getSupportedDisplayModes() {
            return supportedDisplayModes;
        }

        public List<ShootPhotoMode> getSupportedShootPhotoModes() {
            return supportedShootPhotoModes;
        }

        /**
         * Replaces the list with a fresh, resizable copy of the arguments.
         */
        public CameraCapabilities setSupportedShootPhotoModes(ShootPhotoMode... supportedShootPhotoModesModes) {
            this.supportedShootPhotoModes = new ArrayList<>(Arrays.asList(supportedShootPhotoModesModes));
            return this;
        }
    }
}
