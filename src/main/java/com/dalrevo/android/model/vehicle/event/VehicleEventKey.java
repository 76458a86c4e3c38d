/*
 * Collects string keys for vehicle events, each built by prefixing a name with the package name.
 * MissionUploadProgress turns one such event into an Android Intent and back: createIntent uses
 * its KEY as the action and stores the phase name and progress as extras. fromIntent reads those
 * two extras and rejects an intent missing either one. It does not check the intent's action, so
 * callers must filter by KEY before parsing.
 */
package com.dalrevo.android.model.vehicle.event;

import android.content.Intent;

public final class VehicleEventKey {

    /**
     * The private constructor blocks instantiation; the class only holds constants and nested
     * types.
     */
    private VehicleEventKey() {
    }

    /**
     * Prefix for every key below; for example VEHICLE_CONNECTED becomes
     * "com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTED".
     */
    private static final String PACKAGE_NAME = "com.dalrevo.android.model.vehicle.event";

    public static final String VEHICLE_CONNECTED = PACKAGE_NAME + ".VEHICLE_CONNECTED";
    public static final String VEHICLE_DISCONNECTED = PACKAGE_NAME + ".VEHICLE_DISCONNECTED";
    public static final String VEHICLE_CONNECTION_CHANGE = PACKAGE_NAME + ".VEHICLE_CONNECTION_CHANGE";
    public static final String CAMERA_ASPECT_RATIO_UPDATED = PACKAGE_NAME + ".CAMERA_ASPECT_RATIO_UPDATED";

    /**
     * Уведомление о смене режима
     */
    public static final String CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED = PACKAGE_NAME + ".CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED";

    /**
     * Причина смены режима управления борта.
     */
    public static final String CONTROL_MODE_CHANGE_REASON = PACKAGE_NAME + ".param.CONTROL_MODE_CHANGE_REASON";

    /**
     * Declaration order fixes ordinal() and the order of values(); inserting a value in the middle
     * shifts the ordinals of everything after it.
     */
    public enum ModeChangeReason {
        GO_HOME,
        LANDING,
        AUTO_LANDING,
        ROUTE_UPLOADED,
        ROUTE_UPLOAD_FAILED,
        ROUTE_STARTED,
        ROUTE_ENDED,
        ROUTE_PAUSED,
        ROUTE_RESUMED,
        ROUTE_CANCELED,
        CNG_STARTED,
        CNG_ENDED,
        CNG_CANCELED,
        FIGURE_STARTED,
        FIGURE_FINISHED
    }

    /**
     * Событие - прогресс загрузки миссии в SkyHub.
     */
    public static final String MISSION_UPLOAD_TO_SKYHUB_PROGRESS = PACKAGE_NAME + ".MISSION_UPLOAD_TO_SKYHUB_PROGRESS";

    /**
     * Событие борта - моторы включены.
     */
    public static final String MOTOR_TURNED_ON = PACKAGE_NAME + ".MOTOR_TURNED_ON";

    /**
     * Событие - борт получил новую миссию.
     */
    public static final String MISSION_RECEIVED = PACKAGE_NAME + ".MISSION_RECEIVED";

    /**
     * Событие - борт достиг очередного вэй-поинта.
     */
    public static final String MISSION_WP_REACHED = PACKAGE_NAME + ".MISSION_WP_REACHED";

    /**
     * Событие - обновилось значение GPS.
     */
    public static final String GPS_VALUE_UPDATED = PACKAGE_NAME + ".GPS_VALUE_UPDATED";

    /**
     * Событие - обновилось значение фейлсейфов.
     */
    public static final String FAILSAFE_VALUE_UPDATED = PACKAGE_NAME + ".FAILSAFE_VALUE_UPDATED";

    /**
     * Событие - обновилось значение сигнала авиалинка.
     */
    public static final String AIRLINK_VALUE_UPDATED = PACKAGE_NAME + ".AIRLINK_VALUE_UPDATED";


    /**
     * Событие - обновилось значение частоты авиалинка.
     */
    public static final String AIRLINK_FREQUENCY_UPDATED = PACKAGE_NAME + ".AIRLINK_FREQUENCY_UPDATED";

    /**
     * Событие - обновилось значение батареи борта.
     */
    public static final String BATTERY_VALUE_UPDATED = PACKAGE_NAME + ".BATTERY_VALUE_UPDATED";

    /**
     * Событие - обновилось значение памяти борта.
     */
    public static final String MEMORY_VALUE_UPDATED = PACKAGE_NAME + ".MEMORY_VALUE_UPDATED";

    /**
     * Событие - обновилось значение точки дома.
     */
    public static final String HOME_POSITION_UPDATED = PACKAGE_NAME + ".HOME_POSITION_UPDATED";

    /**
     * Built with the same prefix scheme as the documented keys above, so each value is unique as
     * long as the suffixes differ.
     */
    public static final String TAKEOFF_POSITION_UPDATED = PACKAGE_NAME + ".TAKEOFF_POSITION_UPDATED";

    public static final String IMU_VALUE_UPDATED = PACKAGE_NAME + ".IMU_VALUE_UPDATED";

    public static final String GEOFENCE_VALUE_UPDATED = PACKAGE_NAME + ".GEOFENCE_VALUE_UPDATED";

    public static final String RTK_POSITIONING_UPDATED = PACKAGE_NAME + ".RTK_POSITIONING_UPDATED";

    public static final String RC_BATTERY_VALUE_UPDATED = PACKAGE_NAME + ".RC_BATTERY_VALUE_UPDATED";

    public static final String GIMBAL_ATTITUDE_UPDATED = PACKAGE_NAME + ".GIMBAL_ATTITUDE_UPDATED";

    public static final String SIMULATOR_MODE_UPDATED = PACKAGE_NAME + ".SIMULATOR_MODE_UPDATED";

    /**
     * A separate string from SIMULATOR_MODE_UPDATED, so receivers filtering on one will not get
     * the other.
     */
    public static final String SIMULATOR_MODE_ON = PACKAGE_NAME + ".SIMULATOR_MODE_ON";

    public static final String FIRMWARE_VERSION_UPDATED = PACKAGE_NAME + ".FIRMWARE_VERSION_UPDATED";

    public static final String GIMBAL_CAPABILITIES_UPDATED = PACKAGE_NAME + ".GIMBAL_CAPABILITIES_UPDATED";

    public static final String OBSTACLE_AVOIDANCE_UPDATED = PACKAGE_NAME + ".OBSTACLE_AVOIDANCE_UPDATED";

    public static final String RC_MODE_SWITCH_POSITION_UPDATED = PACKAGE_NAME + ".RC_MODE_SWITCH_POSITION_UPDATED";

    public static final String VISION_DETECTOR_SENSOR = PACKAGE_NAME + ".VISION_DETECTOR_SENSOR";

    /**
     * The UPLOAD_ keys down to UPLOAD_CANT_RESTART_SIMULATOR_ERROR differ only in suffix and are
     * each their own action string.
     */
    public static final String UPLOAD_IN_AIR_UNKNOWN_TAKEOFF_POSITION = PACKAGE_NAME + ".UPLOAD_IN_AIR_UNKNOWN_TAKEOFF_POSITION";

    public static final String UPLOAD_NOT_ENOUGH_GPS = PACKAGE_NAME + ".UPLOAD_NOT_ENOUGH_GPS";

    public static final String UPLOAD_BAD_HOME = PACKAGE_NAME + ".UPLOAD_BAD_HOME";

    public static final String UPLOAD_UNKNOWN_ELEVATION = PACKAGE_NAME + ".UPLOAD_UNKNOWN_ELEVATION";

    public static final String UPLOAD_CANT_RESTART_SIMULATOR = PACKAGE_NAME + ".UPLOAD_CANT_RESTART_SIMULATOR";

    public static final String UPLOAD_CANT_RESTART_SIMULATOR_ERROR = PACKAGE_NAME + ".UPLOAD_CANT_RESTART_SIMULATOR_ERROR";

    /**
     * Событие прогресса загрузки миссии и ключи его параметров в intent-е.
     */
    public static class MissionUploadProgress {

        /**
         * Both fields are final and only set through the private constructor, so a parsed instance
         * cannot change.
         */
        private final String phaseName;
        private final float phaseProgress;

        public String getPhaseName() {
            return phaseName;
        }

        public float getPhaseProgress() {
            return phaseProgress;
        }

        /**
         * This key is both the intent action and the prefix of the extra keys; for example,
         * PHASE_NAME expands to KEY + ".PHASE_NAME". Its value differs from the outer
         * MISSION_UPLOAD_TO_SKYHUB_PROGRESS string.
         */
        public static final String KEY = PACKAGE_NAME + ".MISSION_UPLOAD_PROGRESS";

        // Ключи параметров intent-а
        private static class Parameters {

            // Название текущей фазы (задача текущей фазы может быть описана этим параматером)
            public static final String PHASE_NAME = KEY + ".PHASE_NAME";

            // Прогресс выполнения текущей фазы.
            public static final String PHASE_PROGRESS = KEY + ".PHASE_PROGRESS";
        }

        /**
         * Private, so instances come only from fromIntent.
         */
        private MissionUploadProgress(String phaseName, float phaseProgress) {
            this.phaseName = phaseName;
            this.phaseProgress = phaseProgress;
        }

        /**
         * Создает экзэмпляр класса по Intent непосредственно из события.
         *
         * @param intent событийный intent
         * @return значение события
         */
        public static MissionUploadProgress fromIntent(Intent intent) {
            // Float.MIN_VALUE, the smallest positive float, serves as the "extra absent" default.
            // A progress of 0 passes the check, but a stored value exactly equal to
            // Float.MIN_VALUE is treated as missing.
            float phaseProgress = intent.getFloatExtra(Parameters.PHASE_PROGRESS, Float.MIN_VALUE);
            if (phaseProgress == Float.MIN_VALUE) {
                throw new IllegalArgumentException(String.format("The intent doesn't have '%s' extra.", Parameters.PHASE_PROGRESS));
            }
            // Progress is checked first, so an intent lacking both extras produces the
            // PHASE_PROGRESS error message.
            String phaseName = intent.getStringExtra(Parameters.PHASE_NAME);
            if (phaseName == null) {
                throw new IllegalArgumentException(String.format("The intent doesn't have '%s' extra.", Parameters.PHASE_NAME));
            }
            return new MissionUploadProgress(phaseName, phaseProgress);
        }

        /**
         * Создает intent для события.
         *
         * @param phaseName     название реализуемой фазы операции
         * @param phaseProgress прогресс реализации текущей фазы
         * @return intent с заданными параметрами
         */
        public static Intent createIntent(String phaseName, float phaseProgress) {
            // The progress is stored as a float extra to match getFloatExtra in fromIntent. A null
            // phaseName is written as-is, and fromIntent would then throw for that intent.
            return new Intent(KEY)
                    .putExtra(Parameters.PHASE_NAME, phaseName)
                    .putExtra(Parameters.PHASE_PROGRESS, phaseProgress);
        }
    }
}
