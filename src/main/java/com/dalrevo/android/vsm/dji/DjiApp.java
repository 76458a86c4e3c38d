/*
 * Application entry point that sets debug flags before the shared base initialisation, runs in-app
 * self-checks in debug builds, migrates preferences and starts file logging. onCreate() sets
 * publicDebug ahead of super.onCreate(). updatePrefs() runs a one-time reset of the announcement
 * flag plus installation timestamp bookkeeping. createFileStartLogging() plants a Timber tree
 * whose level comes from user preferences.
 */
package com.dalrevo.android.vsm.dji;

import android.content.Context;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.LogLevels;
import com.dalrevo.android.shared.file.DirectoryPath;
import com.dalrevo.android.shared.utils.PrefsUtils;
import com.dalrevo.android.shared.utils.log.TimberTreeToFile;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;
import com.dalrevo.android.vsm.dji.drone.IncompatibleDeviceException;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiPrefs;

import java.io.File;

import timber.log.Timber;

/**
 * Internal class used for initialization.
 */
public class DjiApp extends DjiSharedApp {

    @Override
    public void onCreate() {
        // Debug and demo options.
        setRespectRatio(false);
        usePayloadTestData = false;

        final File debugDirectory = new File(DirectoryPath.getDebugDirectoryPath());
        // publicDebug is on when the debug flag is set or, in any build, when the debug directory
        // exists on disk.
        com.dalrevo.android.model.utils.AppUtils.publicDebug = debugDirectory.exists() || com.dalrevo.android.model.utils.AppUtils.debug;

        super.onCreate();

        if (AppUtils.debug) {
            final AppTest appTest = new AppTest(getApplicationContext());
            try {
                appTest.testAll();
            } catch (IncompatibleDeviceException exc) {
                // Wrapping turns any self-check failure into a crash at startup, so mismatches
                // show up immediately in debug builds.
                throw new RuntimeException(exc);
            }
        }
    }

    @Override
    protected void updatePrefs(final Context context) {
        final BaseAppPrefs appPrefs = new BaseAppPrefs(context);
        final boolean ugcsAnnouncementCkechDone = PrefsUtils.getBoolean(appPrefs.prefs,
                "REF_SHOW_UGCS_ANNOUNCEMENT_KEY_CHECK_02", false);
        // One-shot migration guarded by its own flag: while the guard is false, the announcement
        // flag is forced back to true and the guard is set. For example, a user who ticked "don't
        // show" sees the announcement once more, and later runs skip this block.
        if (!ugcsAnnouncementCkechDone) {
            PrefsUtils.setBoolean(appPrefs.prefs,
                    "PREF_SHOW_UGCS_ANNOUNCEMENT_KEY", true);
            PrefsUtils.setBoolean(appPrefs.prefs,
                    "REF_SHOW_UGCS_ANNOUNCEMENT_KEY_CHECK_02", true);
        }

        final DjiPrefs djiPrefs = new DjiPrefs(context);
        // We don't need the output of this method at this point.
        djiPrefs.getFirstInstallationTimestamp();

        djiPrefs.saveCurrentInstallationTimestamp();
    }

    @Override
    public void createFileStartLogging(final Context context) {
        final BaseAppPrefs appPrefs = new BaseAppPrefs(context);
        // Falls back to the level whose id is BuildConfig.LOG_FILE_LEVEL when the user has stored
        // no level.
        final LogLevels userDefinedLogLevel = PrefsUtils.getEnum(
                appPrefs.prefs, "LOG_LEVEL_USER_PREFERENCE_KEY", LogLevels.valueOfId(BuildConfig.LOG_FILE_LEVEL));
        logToFileTree = new TimberTreeToFile(userDefinedLogLevel.getId());
        Timber.plant(logToFileTree);

        if (logToFileTree != null) {
            logToFileTree.createFileStartLogging(getApplicationContext());
            logDeviceInfo();
        } // if
    }

}
