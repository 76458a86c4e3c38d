/*
 * Typed getters and setters for DJI-specific settings, kept in the prefs field inherited from
 * BaseVsmAppPrefs: drone limits, simulator position, gimbal, camera, RTK server, widget layout,
 * custom payload and oblique capture. Most getters go through PrefsUtils with a key constant and a
 * default, so an unset key yields the default declared among the constants, and each setter writes
 * the same key. logPrefs reads a subset of these values, plus some from the base class, and hands
 * each to logPref with a string resource title.
 */
package com.dalrevo.android.vsm.dji.utils.prefs;

import android.content.Context;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.mission.attributes.EmergencyActionType;
import com.dalrevo.android.shared.utils.PrefsUtils;
import com.dalrevo.android.shared.widget.WidgetModel;
import com.dalrevo.android.vsm.dji.config.ProjectConfiguration;
import com.dalrevo.android.vsm.dji.utils.DebugWidgetType;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;

public class DjiVsmPrefs extends BaseVsmAppPrefs {

    /**
     * Safe altitude falls back to 5 when unset. getSafeAltitude does not apply the public 2–120
     * bounds below, so any stored value comes back as is.
     */
    private static final double DEFAULT_SAFE_ALTITUDE = 5D;
    public static final double SAFE_ALTITUDE_MIN = 2D;
    public static final double SAFE_ALTITUDE_MAX = 120D;

    /**
     * Public limits for the maximum flight radius; no method in this class reads or writes the
     * radius key.
     */
    public static final double PREF_DRONE_MAX_FLIGHT_RADIUS_MIN = 15D;
    public static final double PREF_DRONE_MAX_FLIGHT_RADIUS_MAX = 8000D;

    /**
     * RTK fallbacks: the RTK getters return empty strings, port 0 and a custom network source type
     * before anything is saved, and RTK use is off by default.
     */
    public static final String DEFAULT_PREF_RTK_SERVER_ADDRESS = "";
    public static final int DEFAULT_PREF_RTK_SERVER_PORT = 0;
    public static final String DEFAULT_PREF_RTK_SERVER_USERNAME = "";
    public static final String DEFAULT_PREF_RTK_SERVER_PASSWORD = "";
    public static final String DEFAULT_PREF_RTK_SERVER_MOUNTPOINT = "";
    public static final RtkSourceType DEFAULT_PREF_RTK_SOURCE_TYPE = RtkSourceType.CUSTOM_NETWORK_SERVICE;
    public static final boolean DEFAULT_REF_RTK_ENABLE = false;

    private static final FirstWpPathModeType DEFAULT_FIRST_WP_PATH_MODE = FirstWpPathModeType.SAFELY;

    /**
     * Peak focus highlighting stays NONE until setPeakFocusThresholdType stores another type.
     */
    private static final PeakFocusThresholdType DEFAULT_CAMERA_PEAK_FOCUS_TRESHOLD = PeakFocusThresholdType.NONE;

    /**
     * Package-private, like its key, so only classes in this package see the invert-gestures
     * default.
     */
    static final boolean DEFAULT_GIMBAL_INVERT_GESTURES = false;
    /**
     * isRadarChart falls back to true, and getGimbalRotationSpeedCoefficient to 1.0 until a
     * coefficient is stored.
     */
    public static final float DEFAULT_GIMBAL_SPEED_ROTATION_COEF_KEY = 1.0f;

    /**
     * Fallback simulator coordinates; each is used on its own when its key is unset.
     */
    private static final double DEFAULT_SIMULATOR_LAT = 46.7754126;
    private static final double DEFAULT_SIMULATOR_LON = 8.3452827;

    private static final boolean DEFAULT_DRONE_RADAR_CHART = true;

    /**
     * Actions allowed on remote-controller signal loss; the default RTH below is one of these
     * three.
     */
    public static final EmergencyActionType[] ENABLED_RC_LOST_ACTIONS = new EmergencyActionType[]{
            EmergencyActionType.RTH,
            EmergencyActionType.LAND,
            EmergencyActionType.WAIT};
    private static final EmergencyActionType DEFAULT_RC_LOST_ACTION = EmergencyActionType.RTH;

    /**
     * Choices for the debug widget; the default NONE is the first entry.
     */
    public static DebugWidgetType[] ENABLED_DEBUG_WIDGETS = new DebugWidgetType[]{
            DebugWidgetType.NONE,
            DebugWidgetType.VIDEO,
            DebugWidgetType.PAYLOAD,
            DebugWidgetType.NOTIFICATIONS};
    public static final DebugWidgetType DEFAULT_DEBUG_WIDGET = DebugWidgetType.NONE;

    /**
     * Custom payload support is off until setDroneCustomPayloadEnabled(true) is called, and the
     * threshold falls back to 200.0.
     */
    public static final boolean DEFAULT_DRONE_CUSTOM_PAYLOAD_ENABLED = false;
    public static final double DEFAULT_DRONE_CUSTOM_PAYLOAD_THRESHOLD = 200.0d;

    /**
     * Camera fallbacks: overexposure warning off, shutter sound on.
     */
    private static final boolean DEFAULT_CAMERA_OVEREXPOSURE_WARNING = false;
    private static final boolean DEFAULT_CAMERA_SHUTTER_SOUND_ON = true;

    /**
     * The key strings are the stored identifiers. Changing any of their text, even to match its
     * constant's name, makes values saved earlier unreachable.
     */
    public static final String PREF_DRONE_SIMULATOR_KEY = "pref_drone_simulator_key";

    public static final String PREF_DRONE_SIMULATOR_LAT_KEY = "pref_drone_simulator_lat_key";
    public static final String PREF_DRONE_SIMULATOR_LON_KEY = "pref_drone_simulator_lon_key";

    public static final String PREF_DRONE_SAFE_ALTITUDE_OVER_TERRAIN_KEY = "pref_drone_safe_altitude_over_terrain_key";
    public static final String PREF_DRONE_FIRST_WP_PATH_MODE_KEY = "pref_drone_first_wp_path_mode_key";

    public static final String PREF_DRONE_NAME_KEY = "PREF_DRONE_NAME_KEY";

    /**
     * Failsafe, flight-limit and beacon keys appear here only as constants, with no getter or
     * setter in this class.
     */
    public static final String PREF_DRONE_FAILSAFE_RC_LOST_KEY = "PREF_DRONE_FAILSAFE_RC_LOST_KEY";
    public static final String PREF_DRONE_SMART_RTH_KEY = "PREF_DRONE_SMART_RTH_KEY";
    public static final String PREF_DRONE_MAX_FLIGHT_HEIGHT_KEY = "PREF_DRONE_MAX_FLIGHT_HEIGHT_KEY";
    public static final String PREF_DRONE_MAX_FLIGHT_RADIUS_KEY = "PREF_DRONE_MAX_FLIGHT_RADIUS_KEY";
    public static final String PREF_DRONE_MAX_FLIGHT_RADIUS_ENABLED_KEY = "PREF_DRONE_MAX_FLIGHT_RADIUS_ENABLED_KEY";
    public static final String PREF_DRONE_BEACON = "PREF_DRONE_BEACON";

    public static final String PREF_DRONE_RADAR_CHART_KEY = "pref_drone_radar_chart_key";

    /**
     * Address, port, user name, password, mount point and source type have accessors below; the
     * other RTK keys here have none.
     */
    public static final String PREF_RTK_SERVER_ADDRESS = "PREF_RTK_SERVER_ADDRESS";
    public static final String PREF_RTK_SERVER_PORT = "PREF_RTK_SERVER_PORT";
    public static final String PREF_RTK_SERVER_USERNAME = "PREF_RTK_SERVER_USERNAME";
    public static final String PREF_RTK_SERVER_PASSWORD = "PREF_RTK_SERVER_PASSWORD";
    public static final String PREF_RTK_SERVER_MOUNTPOINT = "PREF_RTK_SERVER_MOUNTPOINT";
    public static final String PREF_RTK_SOURCE_TYPE = "PREF_RTK_SOURCE_TYPE";
    public static final String PREF_RTK_ENABLE = "PREF_RTK_ENABLE";
    public static final String PREF_RTK_BASE_STATION = "PREF_RTK_BASE_STATION";
    public static final String PREF_RTK_BASE_STATION_LIST = "PREF_RTK_BASE_STATION_LIST";
    public static final String PREF_RTK_IS_PPK_MODE_ENABLED = "PREF_RTK_IS_PPK_MODE_ENABLED";
    public static final String PREF_RTK_STATUS = "PREF_RTK_STATUS";
    public static final String PREF_RTK_PAIRING = "PREF_RTK_PAIRING";

    static final String PREF_GIMBAL_INVERT_GESTURES_KEY = "pref_gimbal_invert_gestures_key";
    public static final String PREF_GIMBAL_MODE_KEY = "PREF_GIMBAL_MODE_KEY";
    public static final String PREF_GIMBAL_SPEED_ROTATION_COEF_KEY = "pref_gimbal_speed_rotation_coef_key";

    public static final String PREF_DEBUG_WIDGET_KEY = "PREF_DEBUG_WIDGET_KEY";
    public static final String PREF_SHOW_DEBUG_WINDOW_KEY = "PREF_SHOW_DEBUG_WINDOW_KEY";
    /**
     * The three parts of the main screen's widget arrangement, each stored as an enum name by
     * setWidgetsConfig.
     */
    public static final String PREF_WIDGETS_CONFIG_TYPE_KEY = "PREF_WIDGETS_CONFIG_TYPE_KEY";
    public static final String PREF_WIDGETS_CONFIG_FULLSCREEN_KEY = "PREF_WIDGETS_CONFIG_FULLSCREEN_KEY";
    public static final String PREF_WIDGETS_CONFIG_MINI_KEY = "PREF_WIDGETS_CONFIG_MINI_KEY";

    public static final String PREF_DRONE_CUSTOM_PAYLOAD_ENABLED_KEY = "PREF_DRONE_CUSTOM_PAYLOAD_ENABLED_KEY";
    public static final String PREF_DRONE_CUSTOM_PAYLOAD_SELECTED_PAYLOAD_NAME_KEY = "PREF_DRONE_CUSTOM_PAYLOAD_SELECTED_PAYLOAD_NAME_KEY";
    /**
     * The stored text of this key differs from the constant's name. Keep it unchanged so saved
     * thresholds stay readable.
     */
    public static final String PREF_DRONE_CUSTOM_PAYLOAD_THRESHOLD_KEY = "PREF_DRONE_DUSTOM_PAYLOAD_THRESHOLD_KEY";

    private static final String PREF_CAMERA_OVEREXPOSURE_WARNING_KEY = "PREF_CAMERA_OVEREXPOSURE_WARNING_KEY";
    private static final String PREF_CAMERA_PEAK_FOCUS_TRESHOLD_KEY = "PREF_CAMERA_PEAK_FOCUS_TRESHOLD_KEY";
    public static final String PREF_CAMERA_SHUTTER_SOUND_ON_KEY = "PREF_CAMERA_SHUTTER_SOUND_ON_KEY";
    public static final String PREF_CAMERA_SETTINGS_CAT_KEY = "pref_camera_settings_cat_key";
    public static final String PREF_VIDEO_STRETCH_TYPE = "PREF_VIDEO_STRETCH_TYPE";

    /**
     * Link and video output keys; no method in this class reads or writes them.
     */
    public static final String PREF_AIRLINK_SETTINGS_KEY = "PREF_AIRLINK_SETTINGS_KEY";
    public static final String PREF_RTK_SPECIFIC_SETTINGS_KEY = "pref_rtk_specific_settings_key";
    public static final String PREF_LB_CHANNEL_SELECTION_MODE_KEY = "PREF_LB_CHANNEL_SELECTION_MODE_KEY";
    public static final String PREF_LB_FREQUENCY_BAND_KEY = "PREF_LB_FREQUENCY_BAND_KEY";
    public static final String PREF_LB_BANDWIDTH_FOR_LB_INPUT_KEY = "PREF_LB_BANDWIDTH_FOR_LB_INPUT_KEY";
    public static final String PREF_LB_TRANSMISSION_MODE_KEY = "PREF_LB_TRANSMISSION_MODE_KEY";
    public static final String PREF_OCUSYNC_FREQUENCY_BAND_KEY = "PREF_OCUSYNC_FREQUENCY_BAND_KEY";
    public static final String PREF_OCUSYNC_BANDWIDTH_KEY = "PREF_OCUSYNC_BANDWIDTH_KEY";
    public static final String PREF_OCUSYNC_CHANNEL_SELECTION_MODE_KEY = "PREF_OCUSYNC_CHANNEL_SELECTION_MODE_KEY";
    public static final String PREF_LB_EXTERNAL_VIDEO_INPUT_ENABLED_KEY = "PREF_LB_EXTERNAL_VIDEO_INPUT_ENABLED_KEY";
    public static final String PREF_LB_DATA_RATE_KEY = "PREF_LB_DATA_RATE_KEY";
    public static final String PREF_LB_VIDEO_DATA_CHANNEL_KEY = "PREF_LB_VIDEO_DATA_CHANNEL_KEY";
    public static final String PREF_LB_SECONDARY_VIDEO_OUTPUT_ENABLED_KEY = "PREF_LB_SECONDARY_VIDEO_OUTPUT_ENABLED_KEY";
    public static final String PREF_LB_SECONDARY_VIDEO_OUTPUT_PORT_KEY = "PREF_LB_SECONDARY_VIDEO_OUTPUT_PORT_KEY";
    public static final String PREF_LB_SECONDARY_VIDEO_OUTPUT_HDMI_FORMAT_KEY = "PREF_LB_SECONDARY_VIDEO_OUTPUT_HDMI_FORMAT_KEY";
    public static final String PREF_LB_SECONDARY_VIDEO_OUTPUT_SDI_FORMAT_KEY = "PREF_LB_SECONDARY_VIDEO_OUTPUT_SDI_FORMAT_KEY";

    /**
     * The oblique capture keys sit next to their defaults: capture is off, with a roll of 40.
     */
    public static final String PREF_UGCS_OBLIQUE_CAPTURE_ENABLE_VALUE = "PREF_UGCS_OBLIQUE_CAPTURE_ENABLE_VALUE";
    public static final boolean PREF_UGCS_OBLIQUE_CAPTURE_ENABLE_VALUE_DEFAULT = false;
    public static final String PREF_UGCS_OBLIQUE_CAPTURE_ROLL_VALUE = "PREF_UGCS_OBLIQUE_CAPTURE_ROLL_VALUE";
    public static final int PREF_UGCS_OBLIQUE_CAPTURE_ROLL_VALUE_DEFAULT = 40;

    public DjiVsmPrefs(Context context) {
        super(context);
    }

    /**
     * SAFELY is both the enum's only constant and the fallback, so it is returned when nothing is
     * stored.
     */
    public FirstWpPathModeType getFirstWpPathModeType() {
        return PrefsUtils.getEnum(prefs, PREF_DRONE_FIRST_WP_PATH_MODE_KEY, DEFAULT_FIRST_WP_PATH_MODE);
    }

    public double getSafeAltitude() {
        return PrefsUtils.getDouble(prefs, PREF_DRONE_SAFE_ALTITUDE_OVER_TERRAIN_KEY, DEFAULT_SAFE_ALTITUDE);
    }

    public boolean isRadarChart() {
        return PrefsUtils.getBoolean(prefs, PREF_DRONE_RADAR_CHART_KEY, DEFAULT_DRONE_RADAR_CHART);
    }

    /**
     * Overrides the base to always return the base's default port, so no stored port is consulted.
     */
    @Override
    public Integer getUcsConnectorPort() {
        return DEFAULT_UCS_CONNECTOR_PORT;
    }

    public boolean getGimbalInvertGestures() {
        return PrefsUtils.getBoolean(prefs, PREF_GIMBAL_INVERT_GESTURES_KEY, DEFAULT_GIMBAL_INVERT_GESTURES);
    }

    /**
     * Builds a new LatLong on every call. Latitude and longitude fall back separately, so a stored
     * latitude can pair with the default longitude.
     */
    public LatLong getSimulatorLatLon() {
        return new LatLong(PrefsUtils.getDouble(prefs, PREF_DRONE_SIMULATOR_LAT_KEY, DEFAULT_SIMULATOR_LAT),
                PrefsUtils.getDouble(prefs, PREF_DRONE_SIMULATOR_LON_KEY, DEFAULT_SIMULATOR_LON));
    }

    /**
     * The two coordinates are written under separate keys through two separate calls.
     */
    public void setSimulatorLatLon(double latitude, double longitude) {
        PrefsUtils.setDouble(PREF_DRONE_SIMULATOR_LAT_KEY, latitude, prefs);
        PrefsUtils.setDouble(PREF_DRONE_SIMULATOR_LON_KEY, longitude, prefs);
    }

    public float getGimbalRotationSpeedCoefficient() {
        return PrefsUtils.getFloat(prefs, PREF_GIMBAL_SPEED_ROTATION_COEF_KEY, DEFAULT_GIMBAL_SPEED_ROTATION_COEF_KEY);
    }

    /**
     * The coefficient is stored as given, with no range check.
     */
    public void setGimbalRotationSpeedCoefficient(float coef) {
        PrefsUtils.setFloat(prefs, PREF_GIMBAL_SPEED_ROTATION_COEF_KEY, coef);
    }

    /**
     * Falls back to NONE, and no method in this class writes this key.
     */
    public DebugWidgetType getDebugWidgetType() {
        return PrefsUtils.getEnum(prefs, PREF_DEBUG_WIDGET_KEY, DEFAULT_DEBUG_WIDGET);
    }

    /**
     * The debug window of the main screen; off unless switched on.
     */
    public boolean showDebugWindow() {
        return PrefsUtils.getBoolean(prefs, PREF_SHOW_DEBUG_WINDOW_KEY, false);
    }

    /**
     * The main screen's last map/video arrangement; a missing or unreadable part takes the
     * default's.
     */
    public WidgetModel.WidgetsConfig getWidgetsConfig() {
        final WidgetModel.WidgetsConfig def = WidgetModel.WidgetsConfig.DEFAULT;
        return new WidgetModel.WidgetsConfig(
                PrefsUtils.getEnum(prefs, PREF_WIDGETS_CONFIG_TYPE_KEY, def.widgetConfigType),
                PrefsUtils.getEnum(prefs, PREF_WIDGETS_CONFIG_FULLSCREEN_KEY, def.fullscreenSrc),
                PrefsUtils.getEnum(prefs, PREF_WIDGETS_CONFIG_MINI_KEY, def.miniSrc));
    }

    /**
     * Stores each enum by name(), the form getWidgetsConfig reads back, and sends all three values
     * through one editor with a single asynchronous apply. A null config or null field throws
     * NullPointerException before apply is reached, so none of the three is written.
     */
    public void setWidgetsConfig(WidgetModel.WidgetsConfig config) {
        prefs.edit()
                .putString(PREF_WIDGETS_CONFIG_TYPE_KEY, config.widgetConfigType.name())
                .putString(PREF_WIDGETS_CONFIG_FULLSCREEN_KEY, config.fullscreenSrc.name())
                .putString(PREF_WIDGETS_CONFIG_MINI_KEY, config.miniSrc.name())
                .apply();
    }

    public void setDroneCustomPayloadEnabled(boolean enabled) {
        PrefsUtils.setBoolean(prefs, PREF_DRONE_CUSTOM_PAYLOAD_ENABLED_KEY, enabled);
    }

    public boolean isDroneCustomPayloadEnabled() {
        return PrefsUtils.getBoolean(prefs, PREF_DRONE_CUSTOM_PAYLOAD_ENABLED_KEY, DEFAULT_DRONE_CUSTOM_PAYLOAD_ENABLED);
    }

    public void setDroneCustomPayloadSelectedPayloadName(String value) {
        PrefsUtils.setString(prefs, PREF_DRONE_CUSTOM_PAYLOAD_SELECTED_PAYLOAD_NAME_KEY, value);
    }

    public String getDroneCustomPayloadSelectedPayloadName() {
        // Returns null until a payload name has been chosen, so callers must handle null.
        return PrefsUtils.getString(prefs, PREF_DRONE_CUSTOM_PAYLOAD_SELECTED_PAYLOAD_NAME_KEY, null);
    }

    public void setPrefDroneCustomPayloadThreshold(double threshold) {
        PrefsUtils.setDouble(PREF_DRONE_CUSTOM_PAYLOAD_THRESHOLD_KEY, threshold, prefs);
    }

    public double getPrefDroneCustomPayloadThreshold() {
        return PrefsUtils.getDouble(prefs, PREF_DRONE_CUSTOM_PAYLOAD_THRESHOLD_KEY, DEFAULT_DRONE_CUSTOM_PAYLOAD_THRESHOLD);
    }

    public void setCameraShutterSoundOn(boolean on) {
        PrefsUtils.setBoolean(prefs, PREF_CAMERA_SHUTTER_SOUND_ON_KEY, on);
    }

    public boolean isCameraShutterSoundOn() {
        return PrefsUtils.getBoolean(prefs, PREF_CAMERA_SHUTTER_SOUND_ON_KEY, DEFAULT_CAMERA_SHUTTER_SOUND_ON);
    }

    public void setOverexposureWarningEnabled(boolean enabled) {
        PrefsUtils.setBoolean(prefs, PREF_CAMERA_OVEREXPOSURE_WARNING_KEY, enabled);
    }

    public boolean isOverexposureWarningEnabled() {
        return PrefsUtils.getBoolean(prefs, PREF_CAMERA_OVEREXPOSURE_WARNING_KEY, DEFAULT_CAMERA_OVEREXPOSURE_WARNING);
    }

    public void setPeakFocusThresholdType(PeakFocusThresholdType peakFocusThresholdType) {
        PrefsUtils.setEnum(prefs, PREF_CAMERA_PEAK_FOCUS_TRESHOLD_KEY, peakFocusThresholdType);
    }

    /**
     * Reads with the same enum helper and key that setPeakFocusThresholdType writes with.
     */
    public PeakFocusThresholdType getPeakFocusThresholdType() {
        return PrefsUtils.getEnum(prefs, PREF_CAMERA_PEAK_FOCUS_TRESHOLD_KEY, DEFAULT_CAMERA_PEAK_FOCUS_TRESHOLD);
    }

    public void setVideoStretchType(VideoStretchType videoStretchType) {
        PrefsUtils.setEnum(prefs, PREF_VIDEO_STRETCH_TYPE, videoStretchType);
    }

    public VideoStretchType getVideoStretchType() {
        // The fallback comes from the ProjectConfiguration instance on each call, so it follows
        // the project's configured default rather than a constant in this class.
        VideoStretchType defaultVideoStretchType = ProjectConfiguration.Companion.getInstance().getDefaultVideoStretchType();
        return PrefsUtils.getEnum(prefs, PREF_VIDEO_STRETCH_TYPE, defaultVideoStretchType);
    }

    /**
     * The address is saved as given, without validation.
     */
    public void setRTKServerAddress(String address) {
        PrefsUtils.setString(prefs, PREF_RTK_SERVER_ADDRESS, address);
    }

    public String getRTKServerAddress() {
        return PrefsUtils.getString(prefs, PREF_RTK_SERVER_ADDRESS, DEFAULT_PREF_RTK_SERVER_ADDRESS);
    }

    public void setRTKServerPort(int port) {
        // The port is stored as an int; getRTKServerPort boxes it and returns 0 while unset.
        PrefsUtils.setInt(prefs, PREF_RTK_SERVER_PORT, port);
    }

    public RtkSourceType getRtkSourceType() {
        return PrefsUtils.getEnum(prefs, PREF_RTK_SOURCE_TYPE, DEFAULT_PREF_RTK_SOURCE_TYPE);
    }

    public void setRtkSourceType(RtkSourceType sourceType) {
        // Stores the source type that getRtkSourceType returns.
        PrefsUtils.setEnum(prefs, PREF_RTK_SOURCE_TYPE, sourceType);
    }

    public Integer getRTKServerPort() {
        return PrefsUtils.getInt(prefs, PREF_RTK_SERVER_PORT, DEFAULT_PREF_RTK_SERVER_PORT);
    }

    public void setRTKServerUsername(String username) {
        PrefsUtils.setString(prefs, PREF_RTK_SERVER_USERNAME, username);
    }

    public String getRTKServerUsername() {
        return PrefsUtils.getString(prefs, PREF_RTK_SERVER_USERNAME, DEFAULT_PREF_RTK_SERVER_USERNAME);
    }

    public void setRTKServerPassword(String password) {
        PrefsUtils.setString(prefs, PREF_RTK_SERVER_PASSWORD, password);
    }

    public String getRTKServerPassword() {
        return PrefsUtils.getString(prefs, PREF_RTK_SERVER_PASSWORD, DEFAULT_PREF_RTK_SERVER_PASSWORD);
    }

    public void setRTKServerMountpoint(String mountpoint) {
        PrefsUtils.setString(prefs, PREF_RTK_SERVER_MOUNTPOINT, mountpoint);
    }

    public String getRTKServerMountpoint() {
        return PrefsUtils.getString(prefs, PREF_RTK_SERVER_MOUNTPOINT, DEFAULT_PREF_RTK_SERVER_MOUNTPOINT);

    }

    //region ----------------------- Log Preferences -----------------------
    public void logPrefs() {
        logPref(R.string.sa_pref_unit_system_title, getUnitSystemType());
        // The logged port is always the base default, because getUcsConnectorPort ignores stored
        // values.
        logPref(R.string.dji_shared_pref_cat_about_ucs_port, getUcsConnectorPort());

        logPref(R.string.pref_drone_safe_altitude_over_terrain_title, getSafeAltitude());

        logPref(R.string.pref_drone_first_wp_path_mode_title, getFirstWpPathModeType());

        // getSimulatorLatLon builds a new object on each call, so every call here reads both
        // stored coordinates again.
        if (getSimulatorLatLon() != null) {
            logPref(R.string.pref_drone_simulator_lat_title, getSimulatorLatLon().getLatitude());
            logPref(R.string.pref_drone_simulator_lon_title, getSimulatorLatLon().getLongitude());
        }

        logPref(R.string.pref_gimbal_speed_zoom_coef_title, getGimbalRotationSpeedCoefficient());

        // Direct-connection switch, host, server port and client port, in that order.
        logPref(R.string.dji_shared_pref_cat_app_settings_adv_direct_title, isDirectConnectionEnabled());
        logPref(R.string.dji_shared_pref_cat_app_settings_adv_direct_host_title, getDirectConnectionHost());
        logPref(R.string.dji_shared_pref_cat_app_settings_adv_direct_port_title, getDirectConnectionPort());
        logPref(R.string.dji_shared_pref_cat_app_settings_adv_direct_client_port_title, getDirectClientConnectionPort());

        logPref(R.string.sa_pref_app_debug_widgets_title, getDebugWidgetType());
    }
    //endregion

    public boolean getObliqueCaptureEnabled() {
        return PrefsUtils.getBoolean(prefs, PREF_UGCS_OBLIQUE_CAPTURE_ENABLE_VALUE, PREF_UGCS_OBLIQUE_CAPTURE_ENABLE_VALUE_DEFAULT);
    }

    public void setObliqueCaptureEnabled(boolean enabled) {
        PrefsUtils.setBoolean(prefs, PREF_UGCS_OBLIQUE_CAPTURE_ENABLE_VALUE, enabled);
    }

    /**
     * Returns 40 while no roll has been saved; setObliqueCaptureRoll stores any int without
     * bounds.
     */
    public int getObliqueCaptureRoll() {
        return PrefsUtils.getInt(prefs, PREF_UGCS_OBLIQUE_CAPTURE_ROLL_VALUE, PREF_UGCS_OBLIQUE_CAPTURE_ROLL_VALUE_DEFAULT);
    }

    public void setObliqueCaptureRoll(int rollAngle) {
        PrefsUtils.setInt(prefs, PREF_UGCS_OBLIQUE_CAPTURE_ROLL_VALUE, rollAngle);
    }
}
