/*
 * Opens the preference screen for one map provider, chosen by the enum constant name passed in the
 * intent extra. The same handling runs on creation and on each new intent. An absent intent, a
 * missing or unknown name, or a provider without a preference fragment ends the activity.
 * Otherwise an existing fragment for the same provider is kept, a different one is replaced, and
 * the fragment receives the connection info provider.
 */
package com.dalrevo.android.maps.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalrevo.android.maps.R;
import com.dalrevo.android.maps.providers.MapProviderPreferenceFragment;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.maps.providers.MapProviderTypeUtils;

import java.net.InetSocketAddress;
import java.util.List;

import timber.log.Timber;

/**
 * Activity to display the preferences of the different map providers.
 */
public class MapProviderPreferenceActivity extends FragmentActivity{

    /**
     * The intent string argument specifying the map provider identifier from which to get the preferences.
     */
    public static final String EXTRA_MAP_PROVIDER_NAME = "EXTRA_MAP_PROVIDER_NAME";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must exist before handling, because the fragment is placed into its container
        // view.
        this.setContentView(R.layout.activity_maps_provider_preferences);

        this.handleIntent(this.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Reruns the full lookup, so a new provider name replaces the shown fragment, while the
        // same name keeps it.
        this.handleIntent(intent);
    }

    /**
     * Handles an intent.
     * @param sentIntent The intent to handle. Must contain an extra string argument EXTRA_MAP_PROVIDER_NAME with a valid map provider type name.
     */
    private void handleIntent(Intent sentIntent){
        if(sentIntent == null){
            Timber.w("No intent was used when starting this class.");
            this.finish();
            return;
        }

        String mapProviderName = sentIntent.getStringExtra(EXTRA_MAP_PROVIDER_NAME);
        if(mapProviderName == null){
            Timber.w("Intent must provide MapProviderType argument!");
            this.finish();
            return;
        }

        MapProviderType mapProviderType = null;
        try{
            // valueOf needs the exact, case-sensitive constant name and throws for any other
            // string; the catch leaves the type null so the check below handles it.
            mapProviderType = MapProviderType.valueOf(mapProviderName);
        }
        catch (IllegalArgumentException ignore){ }

        if(mapProviderType == null){
            Timber.w("Invalid map provider name: %s", mapProviderName);
            this.finish();
            return;
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        MapProviderPreferenceFragment preferenceFragment = (MapProviderPreferenceFragment) fragmentManager.findFragmentById(R.id.maps_provider_preferences_container);
        // A fragment already in the container, for example one restored by the fragment manager,
        // is reused only when it shows the requested provider.
        if(preferenceFragment == null || preferenceFragment.getMapProvider() != mapProviderType){

            preferenceFragment = MapProviderTypeUtils.getMapProviderPreferences(mapProviderType);

            if(preferenceFragment == null){
                Timber.w("Undefined map provider preferences for provider %s", mapProviderName);
                // finish does not stop this method; the fragment stays null, so the final block is
                // skipped.
                this.finish();
            }
            else{
                fragmentManager.beginTransaction()
                        .replace(R.id.maps_provider_preferences_container, preferenceFragment)
                        .commit();
            }
        }

        // Runs for a reused fragment as well as a new one, so the provider is set on every handled
        // intent.
        if(preferenceFragment != null) {
            preferenceFragment.setConnectionInfoProvider(getConnectionInfoProvider());
        }
    }

    public ConnectionInfoProvider getConnectionInfoProvider() {
        // Returns null here, so fragments receive null unless a subclass overrides this method.
        return null;
    }

    public interface ConnectionInfoProvider {
        List<InetSocketAddress> getRemoteAddresses();
    }
}
