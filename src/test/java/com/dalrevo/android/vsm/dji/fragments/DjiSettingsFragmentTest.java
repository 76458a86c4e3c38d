/*
 * Builds the app's settings activity through HostActivity, with the main service and the geoserver
 * service declared unbindable, so the fragment runs without either. Each test changes one
 * preference on DjiSettingsFragment and checks its effect elsewhere. The unit system change must
 * produce a local broadcast and a stored value. The log level must be used by the file logging
 * tree the app creates, and a blank direct host must be stored as none.
 */
package com.dalrevo.android.vsm.dji.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import com.dalrevo.android.maps.providers.geoserver.GeoserverInteractionService;
import com.dalrevo.android.model.utils.unitsystem.UnitSystemType;
import com.dalrevo.android.shared.utils.log.TimberTreeToFile;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;
import com.dalrevo.android.vsm.dji.DjiApp;
import com.dalrevo.android.vsm.dji.activities.DjiSharedSettingsActivity;
import com.dalrevo.android.vsm.dji.service.DjiAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/** The settings screen, hosted as the app's settings activity hosts it (the main service is not bound here). */
@RunWith(RobolectricTestRunner.class)
public class DjiSettingsFragmentTest {

    /** The settings activity of the app without its service class, which is not in the build yet. */
    public static class HostActivity extends DjiSharedSettingsActivity<DjiAppMainService> {
        @Override
        public Class<?> getMstreamerProviderPreferenceActivityClass() {
            // No mstreamer provider preference activity is given to the settings screen.
            return null;
        }

        @Override
        public Class<? extends DjiAppMainService> getApplicationServiceClazz() {
            // The service class the activity binds to; the bind gets no answer because setup
            // declares it unbindable.
            return DjiAppMainService.class;
        }

        @Override
        protected Fragment newSettingsFragment() {
            return new DjiSettingsFragment();
        }
    }

    private DjiSettingsFragment fragment;

    @Before
    public void openSettings() {
        // No service answers the binds here: neither the main service nor the geoserver service.
        final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Under Robolectric, declareComponentUnbindable makes bindService return false for that
        // component.
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), DjiAppMainService.class));
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), GeoserverInteractionService.class));
        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Lets work posted during setup run, so the fragment is in its container before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        fragment = (DjiSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment_container);
    }

    @Test
    public void unitSystemChangeIsBroadcastToTheScreens() {
        final AtomicBoolean updated = new AtomicBoolean(false);
        // The receiver is registered before the value changes, and its action string must match
        // the broadcast exactly.
        LocalBroadcastManager.getInstance(fragment.requireContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated.set(true);
            }
        }, new IntentFilter("com.dalrevo.android.shared.utils.action.EVENT_PREF_UNIT_SYSTEM_UPDATED"));

        ((ListPreference) fragment.findPreference("pref_unit_system_type_key")).setValue("IMPERIAL");
        // LocalBroadcastManager delivers asynchronous broadcasts through the main looper, so
        // idling it runs the receiver before the check.
        ShadowLooper.idleMainLooper();

        assertTrue(updated.get());
        // The new value is also stored and read back through BaseAppPrefs as the enum.
        assertEquals(UnitSystemType.IMPERIAL, new BaseAppPrefs(fragment.requireContext()).getUnitSystemType());
    }

    @Test
    public void chosenLogLevelIsUsedByTheFileLog() {
        ((ListPreference) fragment.findPreference("LOG_LEVEL_USER_PREFERENCE_KEY")).setValue("ERROR");

        final DjiApp app = (DjiApp) RuntimeEnvironment.getApplication();
        // The file logging is started after the preference is set, so it reads the chosen level.
        app.createFileStartLogging(app);

        TimberTreeToFile fileTree = null;
        // Scans the whole forest; if more than one TimberTreeToFile is planted, the last one found
        // is used.
        for (final Timber.Tree tree : Timber.forest()) {
            if (tree instanceof TimberTreeToFile) {
                fileTree = (TimberTreeToFile) tree;
            }
        }
        assertNotNull(fileTree);
        // Stops the logging thread and uproots the tree before the assertion, so later tests do
        // not inherit it even if the check fails.
        fileTree.stopLoggingThread();
        Timber.uproot(fileTree);
        // "ERROR" must come out as 6, the value of android.util.Log.ERROR.
        assertEquals(6, fileTree.getLogLevel());
    }

    @Test
    public void blankDirectHostIsRefused() {
        ((EditTextPreference) fragment.findPreference("PREF_DIRECT_CONNECTION_HOST_KEY")).setText("   ");

        // Text of only spaces is read back as no host at all.
        assertNull(new BaseVsmAppPrefs(fragment.requireContext()).getDirectConnectionHost());
    }
}
