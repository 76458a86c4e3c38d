/*
 * Keeps app-wide install records and the state of a one-off UgCS promotion in the default
 * SharedPreferences. The read helpers store the fallback the first time a key is missing, so the
 * first call pins the first-seen version and time for every later call. The promotion check
 * combines these records with the last UgCS connection time and the version the notice was last
 * shown for.
 */
package com.dalrevo.android.vsm.dji.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DjiPrefs {

    private static final String APP_CURRENT_INSTALL_DATE = "APP_CURRENT_INSTALL_DATE";
    private static final String APP_CURRENT_VERSION_NAME = "APP_CURRENT_VERSION_NAME";
    private static final String APP_FIRST_INSTALL_DATE = "APP_FIRST_INSTALL_DATE";
    private static final String APP_FIRST_VERSION_NAME = "APP_FIRST_VERSION_NAME";

    private static final String COOL_UGCS_NOTIFICATION_WAS_DISPLAYED_FOR = "COOL_UGCS_NOTIFICATION_WAS_DISPLAYED_FOR";
    private static final String LAST_UGCS_CONNECTION_DATE = "LAST_UGCS_CONNECTION_DATE";

    /**
     * Three days in milliseconds: 1000*60*60*24 = 86,400,000 still fits in an int, then *3L widens
     * to long, giving 259,200,000.
     */
    private static final long SHOW_COOL_UGCS_NOTIFICATION_IN_MS = 1000 * 60 * 60 * 24 * 3L; // 3-days

    private final SharedPreferences prefs;

    public DjiPrefs(final Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the stored value or the fallback, and also writes the fallback when the key is
     * absent, so later calls get this first value even if they pass a different one.
     */
    private String getString(String key,
                             String valueIfMissing) {
        final String result = prefs.getString(key, valueIfMissing);
        if (!prefs.contains(key))
            prefs.edit().putString(key, valueIfMissing).apply();
        return result;
    }

    private long getLong(String key,
                         long valueIfMissing) {
        final long result = prefs.getLong(key, valueIfMissing);
        if (!prefs.contains(key))
            prefs.edit().putLong(key, valueIfMissing).apply();
        return result;
    }

    //region ----------------------- VSM -----------------------

    public String getFirstInstallationVersion() {
        return getString(APP_FIRST_VERSION_NAME, "2.39.2524");
    }

    public long getFirstInstallationTimestamp() {
        return getLong(APP_FIRST_INSTALL_DATE, System.currentTimeMillis());
    }


    public void saveCurrentInstallationTimestamp() {
        final String current = prefs.getString(APP_CURRENT_VERSION_NAME, "");

        // A missing current version reads as empty and differs too, so the version and time are
        // rewritten only on the first run of this build.
        if (!"2.39.2524".equals(current))
            prefs.edit()
                    .putString(APP_CURRENT_VERSION_NAME, "2.39.2524")
                    .putLong(APP_CURRENT_INSTALL_DATE, System.currentTimeMillis())
                    .apply();
    }
    //endregion

    //region ----------------------- Cool UgCS Feature Promotion -----------------------
    public void setLastUgcsConnectionNow() {
        prefs.edit().putLong(LAST_UGCS_CONNECTION_DATE, System.currentTimeMillis()).apply();
    }

    public void coolNotificationWasShown() {
        prefs.edit().putString(COOL_UGCS_NOTIFICATION_WAS_DISPLAYED_FOR, "2.39.2524").apply();
    }

    /**
     * No record of a first version stores this build's version, so that case counts as a clean
     * install. With no connection and no earlier display, first seen 2 days ago gives 172,800,000
     * < 259,200,000, so false, and true from day 3. Any other first version returns true at once.
     */
    public boolean showCoolUgcsNotificationFragment() {
        // if there is a connection to UgCS
        if (prefs.getLong(LAST_UGCS_CONNECTION_DATE, -1) > 0)
            return false;

        // if the notification was already shown for the current version
        if ("2.39.2524".equals(prefs.getString(COOL_UGCS_NOTIFICATION_WAS_DISPLAYED_FOR, "")))
            return false;

        // display it only for clean installations.
        if (getFirstInstallationVersion().equals("2.39.2524"))
            return SHOW_COOL_UGCS_NOTIFICATION_IN_MS <= System.currentTimeMillis() - getFirstInstallationTimestamp();

        return true;
    }
    //endregion
}
