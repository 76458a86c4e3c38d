/*
 * Hosts CoolUgcsNotificationFragment in a small FragmentActivity that implements the fragment's
 * host interface. The test seeds the first-version preference so DjiPrefs says the note should
 * show, then clicks the close view. It checks that the preference now says hide and that the
 * container is empty.
 */
package com.dalrevo.android.vsm.dji.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.dalrevo.android.vsm.dji.utils.prefs.DjiPrefs;
import com.dalrevo.android.vsm.djishared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The first-install station note: closing it records that it was shown and asks the host to remove it. */
@RunWith(RobolectricTestRunner.class)
public class CoolUgcsNotificationFragmentTest {

    /** Host in the main activity's place: it removes the note from the full-screen container. */
    public static class HostActivity extends FragmentActivity
            implements CoolUgcsNotificationFragment.WithCoolUgcsNotificationFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The container gets the full-screen id in code, so the note can be placed without the
            // app's layout.
            final FrameLayout container = new FrameLayout(this);
            container.setId(R.id.full_screen_fragment_container);
            setContentView(container);
        }

        @Override
        public void removeCoolUgcsNotificationIfNeeded() {
            // Removes whatever fragment sits in the container. commitNow applies it at once, so
            // the check after the click sees it gone.
            getSupportFragmentManager().beginTransaction()
                    .remove(getSupportFragmentManager().findFragmentById(R.id.full_screen_fragment_container))
                    .commitNow();
        }
    }

    @Test
    public void closingTheNoteHidesItForGood() {
        // Installed first with an older version and never connected to a station: the note shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("APP_FIRST_VERSION_NAME", "2.38.0").commit();
        // The preference was written with commit, which is synchronous, so DjiPrefs reads the
        // seeded value here.
        final DjiPrefs prefs = new DjiPrefs(RuntimeEnvironment.getApplication());
        assertTrue(prefs.showCoolUgcsNotificationFragment());

        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // commitNow creates the note's view at once, so the close view can be found right after.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.full_screen_fragment_container, new CoolUgcsNotificationFragment())
                .commitNow();

        activity.findViewById(R.id.cool_ugcs_notification_close).performClick();
        // Runs any work the click posted on the main looper before the assertions.
        ShadowLooper.idleMainLooper();

        assertFalse(prefs.showCoolUgcsNotificationFragment());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_fragment_container));
    }
}
