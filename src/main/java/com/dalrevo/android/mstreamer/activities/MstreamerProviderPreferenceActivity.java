/*
 * Hosts one provider-specific settings fragment, chosen by the provider type stored in the bound
 * service's container. It waits for the service connection before choosing, because the type is
 * read through the service. It closes itself when the type is null or there is no fragment for it.
 */
package com.dalrevo.android.mstreamer.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.R;
import com.dalrevo.android.mstreamer.services.WithMediaStreamerContainerAppService;
import com.dalrevo.android.mstreamer.utils.MediaStreamerUtils;
import com.dalrevo.android.shared.activities.WithAppMainServiceActivity;

public abstract class MstreamerProviderPreferenceActivity<T extends WithMediaStreamerContainerAppService>
        extends WithAppMainServiceActivity<T> {

    private MstreamerProviderPreferenceFragment currentPrefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mstreamer_provider_preferences);
    }


    @Override
    protected void onServiceConnectionChanged() {
        // appMainService is null while unbound, so the container shows no fragment until the
        // connection arrives.
        if (appMainService != null) {
            WithMediaStreamerContainerAppService mediaStreamerService = appMainService;
            MstreamerPrefs mediaStreamProviderPrefs = mediaStreamerService.getMediaStreamerContainer().getMstreamerPrefs();
            MstreamProviderType mstreamProviderType = mediaStreamProviderPrefs.getMstreamProviderType();
            configureFragment(mstreamProviderType);
        }
    }

    /**
     * The activity closes when the type is null or MediaStreamerUtils has no fragment for it.
     */
    private void configureFragment(MstreamProviderType newMstreamProviderType) {
        if (newMstreamProviderType == null) {
            finish();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        currentPrefs = (MstreamerProviderPreferenceFragment) fragmentManager.findFragmentById(R.id.mstreamer_provider_preferences_container);
        // An existing fragment, such as one the FragmentManager restored after recreation, is kept
        // when it already edits this type, which avoids a replace that would discard it; a
        // different type swaps it out.
        if (currentPrefs == null || currentPrefs.getMstreamProviderType() != newMstreamProviderType) {
            currentPrefs = MediaStreamerUtils.getMstreamerProviderPreferences(newMstreamProviderType);
            if (currentPrefs != null) {
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.mstreamer_provider_preferences_container, currentPrefs)
                        .commit();
            } else {
                finish();
            }
        }
    }

}
