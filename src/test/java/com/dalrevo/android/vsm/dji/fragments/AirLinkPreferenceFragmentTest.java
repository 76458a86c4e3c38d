/*
 * Opens AirLinkPreferenceActivity with a link name extra and checks which fragment it shows, or
 * that it finishes on a name it does not know.
 */
package com.dalrevo.android.vsm.dji.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrevo.android.vsm.dji.activities.AirLinkPreferenceActivity;
import com.dalrevo.android.vsm.djishared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The air link settings screen picks its page from the link name the settings screen passes. */
@RunWith(RobolectricTestRunner.class)
public class AirLinkPreferenceFragmentTest {

    /**
     * setup runs the activity through create, start and resume, so its fragment is attached when
     * the activity is returned.
     */
    private static AirLinkPreferenceActivity open(final String airLinkName) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirLinkPreferenceActivity.class)
                .putExtra(AirLinkPreferenceActivity.EXTRA_AIRLINK_NAME, airLinkName);
        return Robolectric.buildActivity(AirLinkPreferenceActivity.class, intent).setup().get();
    }

    @Test
    public void lightbridgeLinkShowsItsSettings() {
        final AirLinkPreferenceActivity activity = open("LB");
        final AirLinkPreferenceFragment fragment = (AirLinkPreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.airlink_provider_preferences_container);

        assertTrue(fragment instanceof AirLinkLbPreferenceFragment);
        // The frequency band preference has to exist on the fragment shown for "LB".
        assertNotNull(fragment.findPreference("PREF_LB_FREQUENCY_BAND_KEY"));
    }

    @Test
    public void unknownLinkNameClosesTheScreen() {
        // The name match is case-sensitive: "lb" is not recognized, and the activity finishes
        // itself.
        assertTrue(open("lb").isFinishing());
    }
}
