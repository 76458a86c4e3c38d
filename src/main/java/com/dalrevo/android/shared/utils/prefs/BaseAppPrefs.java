/*
 * Wraps the app's default SharedPreferences. It registers itself as their change listener at
 * construction and passes each changed key on to its own listeners, handing them this wrapper. It
 * also reads the unit system with a METRIC default, opens the log folder in an external viewer,
 * and logs a named preference value.
 */
package com.dalrevo.android.shared.utils.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalrevo.android.model.utils.unitsystem.UnitSystemType;
import com.dalrevo.android.shared.utils.PrefsUtils;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Implementation of base properties work.
 */

public class BaseAppPrefs implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String PREF_UNIT_SYSTEM_TYPE_KEY = "pref_unit_system_type_key";
    public static final String PREF_APP_LOGS_OPEN_FOLDER_KEY = "pref_app_logs_open_folder_key";
    public static final String PREF_APP_VERSION_KEY = "pref_app_version_key";
    private static final UnitSystemType DEFAULT_UNIT_SYSTEM = UnitSystemType.METRIC;
    private final Context context;
    public final SharedPreferences prefs;
    /**
     * A copy-on-write list lets listeners register or unregister while a change is being
     * dispatched, with no ConcurrentModificationException; each dispatch iterates a snapshot.
     */
    private CopyOnWriteArrayList<OnPreferenceChangedListener> preferenceChangedListeners = new CopyOnWriteArrayList<>();

    public BaseAppPrefs(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public void registerOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Value mustn't be null.");
        }
        // Duplicates are allowed, so a listener added twice is called twice and must be
        // unregistered twice.
        this.preferenceChangedListeners.add(listener);
    }


    public void unregisterOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Value mustn't be null.");
        }
        // remove returns false when the listener is absent, so a second unregister of the same
        // listener throws.
        if (!this.preferenceChangedListeners.remove(listener)) {
            throw new IllegalArgumentException("Listener isn't registered.");
        }
    }

    /**
     * For more info see {@link SharedPreferences.OnSharedPreferenceChangeListener}.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (OnPreferenceChangedListener listener : this.preferenceChangedListeners) {
            // Each listener is isolated, so one throwing handler is logged and the rest are still
            // notified.
            try {
                listener.onPreferenceChanged(this, key);
            } catch (Exception e) {
                Timber.e(e, "The event handler raises an error.");
            }
        }
    }

    public UnitSystemType getUnitSystemType() {
        // METRIC is passed as the value to use when nothing is stored under the key.
        return PrefsUtils.getEnum(prefs, PREF_UNIT_SYSTEM_TYPE_KEY, DEFAULT_UNIT_SYSTEM);
    }

    /**
     * Open file explorer and show directory with logs.
     */
    public static boolean openLogDirectory(Context context) {
        File externalFilesDirPath = context.getExternalFilesDir(null);

        // Points at the log_cat folder inside the app's external files directory, parsed from the
        // plain absolute path.
        Uri selectedUri = Uri.parse(new File(externalFilesDirPath, "/log_cat/").getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "*/*");
        // Needed because the context passed in may not be an Activity, and starting an activity
        // from a non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returns false when no installed app can handle the intent, rather than letting
        // startActivity throw.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    protected void logPref(int prefId, Object prefValue) {

        // prefId is a string resource id, so the line reads as "<resource text> = <value>" at info
        // level, with a null value shown as "null".
        Timber.i("%s = %s", context.getString(prefId), prefValue != null ? prefValue.toString() : "null");

    }
    

    /**
     * This interface should be implemented in classes which should listen
     * to changes in properties
     */
    public interface OnPreferenceChangedListener {
        /**
         * This method will be called when a shared preference of the app is changed
         *
         * @param preferences - the app preferences whose value changed
         * @param key         - changed value key
         */
        void onPreferenceChanged(BaseAppPrefs preferences, String key);
    }


}
