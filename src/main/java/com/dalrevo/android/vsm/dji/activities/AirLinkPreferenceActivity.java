/*
 * Hosts the preference screen for one air-link type chosen by a string extra. Both onCreate() and
 * onNewIntent() go through handleIntent(), which validates the extra, maps it to an AirLinkType
 * and swaps the matching fragment into the container. Any missing or invalid input logs a warning
 * and closes the activity.
 */
package com.dalrevo.android.vsm.dji.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrevo.android.vsm.dji.fragments.AirLinkLbPreferenceFragment;
import com.dalrevo.android.vsm.dji.fragments.AirLinkOsPreferenceFragment;
import com.dalrevo.android.vsm.dji.fragments.AirLinkPreferenceFragment;
import com.dalrevo.android.vsm.dji.fragments.AirLinkWifiPreferenceFragment;
import com.dalrevo.android.vsm.dji.utils.AirLinkType;
import com.dalrevo.android.vsm.djishared.R;

import timber.log.Timber;

public class AirLinkPreferenceActivity extends FragmentActivity {
    /**
     * Value must be the exact name of an AirLinkType constant, for example "WF"; matching is
     * case-sensitive.
     */
    public static final String EXTRA_AIRLINK_NAME = "EXTRA_AIRLINK_NAME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airlink_provider_preferences);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        if (intent == null) {
            Timber.w("No intent was used when starting this class.");
            finish();
            return;
        }

        final String extraAirLinkTypeName = intent.getStringExtra(EXTRA_AIRLINK_NAME);
        if (extraAirLinkTypeName == null) {
            Timber.w("Intent must provide AirLinkType argument!");
            finish();
            return;
        }

        AirLinkType airLinkType = null;
        try {
            // valueOf() throws on unknown names; the catch leaves airLinkType null so the null
            // check below handles every bad name in one place.
            airLinkType = AirLinkType.valueOf(extraAirLinkTypeName);
        } catch (IllegalArgumentException exc) {
            // Do nothing, default null will be used.
        }

        if (airLinkType == null) {
            Timber.w("Invalid AirLinkType name: %s", extraAirLinkTypeName);
            finish();
            return;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored after recreation, or left from an earlier intent, is kept when its
        // type matches, so its state survives. The cast assumes the container only ever holds an
        // AirLinkPreferenceFragment.
        final AirLinkPreferenceFragment existingFragment
                = (AirLinkPreferenceFragment)fragmentManager.findFragmentById(R.id.airlink_provider_preferences_container);

        // No need to recreate fragment for the same AirLink type.
        if ((existingFragment != null) && (existingFragment.getAirLinkType() == airLinkType)) {
            return;
        }

        final AirLinkPreferenceFragment newFragment = newAirLinkPreferenceFragment(airLinkType);
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.airlink_provider_preferences_container, newFragment).commit();
    }

    /**
     * Maps WF, LB and OS to their fragment classes; any other AirLinkType constant throws at
     * runtime.
     */
    private static AirLinkPreferenceFragment newAirLinkPreferenceFragment(final AirLinkType airLinkType) {
        switch (airLinkType) {
            case WF:
                return new AirLinkWifiPreferenceFragment();
            case LB:
                return new AirLinkLbPreferenceFragment();
            case OS:
                return new AirLinkOsPreferenceFragment();
            default:
                throw new RuntimeException("Unhandled switch ");
        }
    }
}
