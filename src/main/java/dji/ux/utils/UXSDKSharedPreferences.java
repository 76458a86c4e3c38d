/*
 * Keeps UI settings in the app's private SharedPreferences file, which is named after the package,
 * with typed get and put helpers that every setting accessor goes through. The setters for
 * picture-in-picture mode, the per-camera overexposure warning and the temperature unit write
 * first and then post an event on UXSDKEventBus, so subscribers that re-read the value see the new
 * one. The temperature alert threshold and the alert switch are only written, with no event. Every
 * write uses commit(), so it is synchronous.
 */
package dji.ux.utils;

import android.content.Context;
import android.content.SharedPreferences;

import dji.common.bus.UXSDKEventBus;
import dji.ux.internal.Events;

public class UXSDKSharedPreferences {
    /**
     * Stored once per camera: the camera index is appended to this key, so camera 1 uses
     * "pref_key_overexposure_warning1".
     */
    private static final String PREF_KEY_OVEREXPOSURE_WARNING = "pref_key_overexposure_warning";
    public static final String PREF_KEY_XT2_PIP_MODE_VALUE = "pref_key_xt2_pip_mode_value";
    public static final String PREF_KEY_TEMPERATURE_UNIT = "pref_key_temperature_unit";
    public static final String PREF_KEY_TEMP_ALERT_THRESHOLD = "pref_key_temp_alert_threshold_in_celsius";
    public static final String PREF_KEY_OPEN_TEMP_ALERT = "pref_key_open_temp_alert";
    /**
     * Values stored under PREF_KEY_TEMPERATURE_UNIT.
     */
    public static final int TEMPERATURE_FAHRENHEIT = 0;
    public static final int TEMPERATURE_CELSIUS = 1;
    public static final int TEMPERATURE_KELVIN = 2;

    private UXSDKSharedPreferences() {

    }

    public static void setXT2PIPModeValue(Context context, int mode) {
        putInt(context, PREF_KEY_XT2_PIP_MODE_VALUE, mode);
        // The event is posted only after commit() returns, so a subscriber that reads the setting
        // gets the new mode.
        UXSDKEventBus.getInstance().post(new Events.XT2PIPModeValueChangedEvent());
    }

    public static int getXT2PIPModeValue(Context context, int defaultValue) {
        return getInt(context, PREF_KEY_XT2_PIP_MODE_VALUE, defaultValue);
    }

    public static void setOverexposureWarningValue(Context context, boolean openWarning, int cameraIndex) {
        putBoolean(context, PREF_KEY_OVEREXPOSURE_WARNING + cameraIndex, openWarning);
        UXSDKEventBus.getInstance().post(new Events.OverexposureWarningStatus(openWarning, cameraIndex));
    }

    public static void setTemperatureUnit(Context context, int temperatureUnit) {
        putInt(context, PREF_KEY_TEMPERATURE_UNIT, temperatureUnit);
        UXSDKEventBus.getInstance().post(new Events.TemperatureUnitChangedEvent());
    }

    public static int getTemperatureUnit(Context context) {
        // When nothing is stored, this returns TEMPERATURE_CELSIUS (1).
        return getInt(context, PREF_KEY_TEMPERATURE_UNIT, TEMPERATURE_CELSIUS);
    }

    public static boolean isOverexposureWarningEnabled(Context context, int cameraIndex) {
        return getBoolean(context, PREF_KEY_OVEREXPOSURE_WARNING + cameraIndex, false);
    }

    public static float getTempAlertThreshold(Context context) {
        // Defaults to 50.0 when unset. The key name marks the value as Celsius, whatever unit is
        // chosen for display.
        return getFloat(context, PREF_KEY_TEMP_ALERT_THRESHOLD, 50.0f);
    }

    public static void setTempAlertThreshold(Context context, float value) {
        // No event follows this write, so other code sees the change only on its next read.
        putFloat(context, PREF_KEY_TEMP_ALERT_THRESHOLD, value);
    }

    public static boolean isOpenTempAlert(Context context) {
        return getBoolean(context, PREF_KEY_OPEN_TEMP_ALERT, false);
    }

    public static void enableTempAlert(Context context, boolean enabled) {
        putBoolean(context, PREF_KEY_OPEN_TEMP_ALERT, enabled);
    }


    public static SharedPreferences getSp(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The file name is the package name, so any code opening
        // that name shares these keys.
        return context.getSharedPreferences(context.getPackageName(), 0);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        // commit() writes to disk on the calling thread and returns whether it worked. The setters
        // above ignore that result.
        return getSp(context).edit().putBoolean(key, value).commit();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getSp(context).getFloat(key, defValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        return getSp(context).edit().putFloat(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return getSp(context).getInt(key, defValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return getSp(context).edit().putInt(key, value).commit();
    }
}
