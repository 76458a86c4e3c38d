/*
 * Drives the map settings screen. onCreate fills the provider and auto-pan lists from the values
 * MapPrefs enables and installs a change listener. setMapProviderType stores a chosen provider and
 * updates the dependent preferences. onResume makes the provider-settings entry open a
 * per-provider activity, and updateGeoserverStatus writes colored status summaries for the
 * Geoserver entries. The Geoserver service sits in a static field shared by all callers, so
 * setService must run before setMapProviderType can refresh that status. Provider settings and
 * camera rotation are enabled only for a provider other than NO_MAP and MAPBOX_MAP; auto-pan is
 * enabled for any provider other than NO_MAP.
 */
package com.dalrevo.android.maps.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.dalrevo.android.maps.R;
import com.dalrevo.android.maps.activities.MapProviderPreferenceActivity;
import com.dalrevo.android.maps.providers.AutoPanType;
import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.maps.providers.geoserver.GeoserverInteractionService;
import com.dalrevo.android.maps.providers.geoserver.OverlaySourceDao;
import com.dalrevo.android.maps.providers.geoserver.PlacemarkSourceDto;
import com.dalrevo.android.shared.app.SafeToasts;

import java.util.List;

import timber.log.Timber;

public final class MapActivityUtils {
    /**
     * Shared by every call; setService sets it, and setMapProviderType skips the Geoserver status
     * refresh while it is null.
     */
    private static GeoserverInteractionService mService;

    private MapActivityUtils() {
    }

    public static void setService(GeoserverInteractionService srv) {
        mService = srv;
    }

    /**
     * Color for the loading text and for the empty-source warnings in updateGeoserverStatus.
     */
    private static int YELLOW = Color.parseColor("#DAA520");
    private static int GREEN = Color.parseColor("#006400");

    /**
     * mapBoxReadPhoneStateRequestCode is passed to requestPermissions so the fragment can
     * recognise the result of the phone-state request. Both arrays are filled index by index, so
     * entries[i] is the display name of the provider whose enum name is entryValues[i].
     */
    public static void onCreate(PreferenceFragmentCompat fragment,
                                MapPrefs prefs,
                                MapProviderPreferenceActivity.ConnectionInfoProvider connInfoProvider,
                                int mapBoxReadPhoneStateRequestCode
                                ) {
        //
        //  Map provider
        //
        int entriesCount = prefs.enabledProviders.size();
        CharSequence[] entries = new CharSequence[entriesCount];
        CharSequence[] entryValues = new CharSequence[entriesCount];

        for (int i = 0; i < entriesCount; i++) {
            // Enum names are stored as the list values so that the listener can turn them back
            // with MapProviderType.valueOf.
            entryValues[i] = prefs.enabledProviders.get(i).name();
            entries[i] = fragment.getString(MapActivityUtils.getMapProviderName(prefs.enabledProviders.get(i)));
        }

        // Read once here; this value sets the initial list selection and the enabled states at the
        // end of this method.
        MapProviderType map_provider = prefs.getMapProvider();

        ListPreference map_setting = fragment.findPreference(
                "PREF_MAPS_PROVIDER_KEY");
        if(map_setting != null) {
            map_setting.setEntries(entries);
            map_setting.setEntryValues(entryValues);
            map_setting.setValue(map_provider.name());
            // Returning false keeps the old list value; returning true accepts the change.
            // setMapProviderType may then store a different provider from the one picked.
            map_setting.setOnPreferenceChangeListener((preference, newValue) -> {
                MapProviderType newProvider = MapProviderType.valueOf(newValue.toString());

                // google check to availability
                if (newProvider == MapProviderType.GOOGLE_MAP || newProvider == MapProviderType.GEOSERVER_MAP) {
                    // Without an attached context the Play services check is skipped, and the
                    // chosen Google-based provider is kept.
                    Context context = fragment.getContext();
                    if (context != null) {
                        int av = com.google.android.gms.common.GoogleApiAvailability
                                .getInstance().isGooglePlayServicesAvailable(context);

                        // Any result other than SUCCESS replaces the choice with MAPBOX_MAP and
                        // tells the user, so the permission check below also covers this
                        // replacement.
                        if (av != com.google.android.gms.common.ConnectionResult.SUCCESS) {
                            newProvider = MapProviderType.MAPBOX_MAP;
                            SafeToasts.showToast(fragment.requireActivity(),
                                    context.getString(R.string.google_maps_not_available),
                                    Toast.LENGTH_LONG);
                        }
                    }
                }

                // on Android R and later Mapbox needs READ_PHONE_STATE; request it before switching
                //noinspection ConstantConditions
                if (newProvider == MapProviderType.MAPBOX_MAP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Reached only for Mapbox on API level R or higher; on older versions the
                    // switch goes ahead with no permission check.
                    int permissionCheck = ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_PHONE_STATE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, mapBoxReadPhoneStateRequestCode);
                        // While the permission is missing, nothing is stored and the list keeps
                        // its previous value.
                        return false;
                    }
                }
                // Stores the provider, which may be the Mapbox replacement instead of newValue,
                // and updates the dependent preferences.
                setMapProviderType(newProvider, prefs, fragment, connInfoProvider);
                return true;
            });
        }

        //
        //  Auto-pan mode
        //
        ListPreference pan_mode_setting = fragment.findPreference(
                "PREF_MAPS_AUTO_PAN_MODE_KEY");
        // The auto-pan list is filled from MapPrefs.ENABLED_AUTO_PAN_MODES in the same way as the
        // provider list; no change listener is attached here.
        if(pan_mode_setting != null) {
            int enabledCount = MapPrefs.ENABLED_AUTO_PAN_MODES.size();

            CharSequence[] pan_entries = new CharSequence[enabledCount];
            CharSequence[] pan_entryValues = new CharSequence[enabledCount];
            for (int i = 0; i < enabledCount; i++) {
                pan_entryValues[i] = MapPrefs.ENABLED_AUTO_PAN_MODES.get(i).name();
                pan_entries[i] = fragment.getString(MapActivityUtils.getAutoPanTypeName(MapPrefs.ENABLED_AUTO_PAN_MODES.get(i)));
            }

            AutoPanType pan_mode = prefs.getAutoPanType();

            pan_mode_setting.setEntries(pan_entries);
            pan_mode_setting.setEntryValues(pan_entryValues);
            pan_mode_setting.setValue(pan_mode.name());
        }


        // Same enabling rule as setMapProviderType, applied to the stored provider. For example,
        // MAPBOX_MAP disables provider settings and rotation but keeps auto-pan enabled, while
        // NO_MAP disables all three.
        boolean map_provider_set = (map_provider != MapProviderType.NO_MAP);
        boolean mapbox = (map_provider == MapProviderType.MAPBOX_MAP);

        setEnabled(fragment,
                "PREF_MAP_PROVIDER_SETTINGS_KEY",
                map_provider_set && !mapbox);

        setEnabled(fragment,
                "PREF_MAPS_CAMERA_ENABLE_ROTATION_KEY",
                map_provider_set && !mapbox);

        setEnabled(fragment,
                "PREF_MAPS_AUTO_PAN_MODE_KEY",
                map_provider_set);
    }

    /**
     * The value is stored before any preference is touched, so later reads of prefs see the new
     * provider even when the fragment lacks these preferences.
     */
    public static void setMapProviderType(MapProviderType type,
                                          MapPrefs prefs,
                                          PreferenceFragmentCompat fragment,
                                          MapProviderPreferenceActivity.ConnectionInfoProvider connInfoProvider) {
        prefs.setMapProvider(type);

        ListPreference map_setting_ = fragment.findPreference(
                "PREF_MAPS_PROVIDER_KEY");
        // Keeps the list display in step with the stored value when the type was replaced or set
        // from outside the list.
        if(map_setting_ != null)
            map_setting_.setValue(type.name());

        boolean map_provider_set = (type != MapProviderType.NO_MAP);
        boolean mapbox = (type == MapProviderType.MAPBOX_MAP);

        setEnabled(fragment,
                "PREF_MAP_PROVIDER_SETTINGS_KEY",
                map_provider_set && !mapbox);

        // Refreshes the summaries at once with loading false, so this queries the service's
        // current source lists on the calling thread.
        if (mService != null)
            updateGeoserverStatus(fragment, mService, type, prefs, connInfoProvider, false);

        setEnabled(fragment,
                "PREF_MAPS_CAMERA_ENABLE_ROTATION_KEY",
                map_provider_set && !mapbox);

        setEnabled(fragment,
                "PREF_MAPS_AUTO_PAN_MODE_KEY",
                map_provider_set);
    }


    /**
     * Makes the default MapProviderPreferenceActivity the target of the settings entry.
     */
    public static void onResume(PreferenceFragmentCompat fragment, MapPrefs prefs) {
        onResume(fragment, prefs, MapProviderPreferenceActivity.class);
    }

    public static void onResume(PreferenceFragmentCompat fragment,
                                MapPrefs prefs,
                                Class<? extends MapProviderPreferenceActivity> mapProviderPreferenceActivityClass) {
        Preference pref_settings = fragment.findPreference("PREF_MAP_PROVIDER_SETTINGS_KEY");
        // This entry is required here: a missing one throws, while onCreate and setEnabled quietly
        // skip missing preferences.
        if(pref_settings == null)
            throw new RuntimeException("Can't setup map provider specific settings, Preference ("
                    + "PREF_MAP_PROVIDER_SETTINGS_KEY" + ") not found ");
        else {
            pref_settings.setOnPreferenceClickListener(preference -> {
                    MapProviderType map_provider = prefs.getMapProvider();

                    // With no provider set, the click is consumed and nothing opens.
                    if (map_provider == MapProviderType.NO_MAP)
                        return true;

                    // The target activity receives the provider's enum name under
                    // EXTRA_MAP_PROVIDER_NAME. The provider is read at click time, so it includes
                    // changes made since onResume.
                    Intent intent = new Intent(fragment.getActivity(),
                            mapProviderPreferenceActivityClass)
                            .putExtra("EXTRA_MAP_PROVIDER_NAME", map_provider.name());
                    fragment.startActivity(intent);
                    return true;
            });
        }
    }

    /**
     * Accepts a null fragment and a missing key, so callers can pass keys that a given settings
     * screen does not define.
     */
    private static void setEnabled(PreferenceFragmentCompat fragment, String prefKey, boolean enabled) {
        if(fragment != null) {
            Preference p = fragment.findPreference(prefKey);

            if (p != null)
                p.setEnabled(enabled);
        }
    }

    /**
     * Sets the Geoserver and provider-settings summaries. With loading set it shows a yellow loading
     * text and returns before querying the service.
     */
    public static void updateGeoserverStatus(PreferenceFragmentCompat fragment,
                                  GeoserverInteractionService srv,
                                  MapProviderType type,
                                  MapPrefs prefs,
                                  MapProviderPreferenceActivity.ConnectionInfoProvider connInfoProvider,
                                  boolean loading) {
        // Both checks stop the update once the fragment is gone or detached, because the getString
        // calls below need an attached fragment.
        if (fragment == null)
            return;

        if (!fragment.isAdded())
            return;

        // the fragment may lose its fragment manager while this runs
        try {
            Preference pref = fragment.findPreference("PREF_MAP_PROVIDER_SETTINGS_KEY");

            Preference geoserver_pref = fragment.findPreference("PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT");

            String msg = fragment.getString(R.string.maps_pref_provider_settings_summary);

            if (loading) {
                SpannableString spName = new SpannableString(fragment.getString(R.string.maps_pref_provider_settings_summary_geoserver_loading));
                spName.setSpan(new ForegroundColorSpan(YELLOW), 0, spName.length(), 0);

                if (geoserver_pref != null)
                    geoserver_pref.setSummary(spName);

                // In loading mode only a Geoserver provider shows the loading text on the settings
                // entry; any other provider gets the plain summary.
                if (pref != null) {
                    if (type == MapProviderType.GEOSERVER_MAP)
                        pref.setSummary(spName);
                    else
                        pref.setSummary(msg);
                }
                return;
            }

            //
            String url = prefs.getGeoserverHostByProvider(connInfoProvider);

            // Both lists are fetched before the branches below. An empty placemark list affects
            // only the Geoserver entry, and an empty overlay list affects only the provider entry.
            List<OverlaySourceDao> overlaySources = srv.getAvailableOverlaySources();
            List<PlacemarkSourceDto> placemarkSources = srv.getAvailablePlacemarkSources();

            // At most one of these ends up non-empty, and headError is checked first in both
            // summaries below.
            String headError = "";
            String headSSDP = "";
            // Three cases: a non-empty host leaves both headers empty, which is the success path.
            // No host with UCS addressing enabled gives the SSDP search text. No host without UCS
            // addressing gives the red failure text built from the failed and empty strings.
            if (((url != null) && (!url.isEmpty())) ||
                    prefs.isGeoserverUseUcsAddress()) {
                if ((url != null) && (!url.isEmpty()))
                    headSSDP = "";
                else
                    headSSDP = fragment.getString(R.string.maps_pref_provider_settings_summary_geoserver_ssdp_search);
            } else
                headError = String.format(fragment.getString(R.string.maps_pref_provider_settings_summary_geoserver_failed),
                        fragment.getString(R.string.maps_pref_provider_settings_summary_geoserver_empty));

            // red color string
            SpannableString spError = new SpannableString(headError);
            // For an empty headError this span has zero length, but spError is shown only when
            // headError is non-empty.
            spError.setSpan(new ForegroundColorSpan(Color.RED), 0, spError.length(), 0);


            // green color string
            String okGeoserver = String.format(fragment.getString(R.string.maps_pref_provider_settings_summary_geoserver_ok),
                    url);
            // Built even when url is null or empty, but it reaches a summary only when both
            // headers are empty, and that needs a non-empty url.
            SpannableString spOkGeoserver = new SpannableString(okGeoserver);
            spOkGeoserver.setSpan(new ForegroundColorSpan(Color.GREEN), 0, spOkGeoserver.length(), 0);


            //
            // geoserver preference summary
            if (geoserver_pref != null) {
                // Checked in order: error, SSDP search, a yellow warning when there are no
                // placemark sources, then the green success text with the host.
                if (!headError.isEmpty())
                    geoserver_pref.setSummary(spError);
                else
                if (!headSSDP.isEmpty())
                    geoserver_pref.setSummary(headSSDP);
                else
                if (placemarkSources.size() == 0) {
                    SpannableString spOkWarning = new SpannableString(fragment.getString(R.string.maps_pref_provider_settings_summary_geoserver_failed_empty_placemark_sources));
                    spOkWarning.setSpan(new ForegroundColorSpan(YELLOW), 0, spOkWarning.length(), 0);

                    geoserver_pref.setSummary(spOkWarning);
                } else
                    geoserver_pref.setSummary(spOkGeoserver);
            }


            //
            // geoserver / map providers preference summary
            if (pref != null) {
                // Only a Geoserver provider gets status details; any other type shows the generic
                // summary, so switching away replaces an earlier Geoserver status.
                if (type == MapProviderType.GEOSERVER_MAP) {
                    if (!headError.isEmpty())
                        pref.setSummary(spError);
                    else if (!headSSDP.isEmpty())
                        pref.setSummary(headSSDP);
                    else if (overlaySources.size() == 0) {
                        SpannableString spOlWarning = new SpannableString(fragment.getString(R.string.maps_pref_provider_settings_summary_geoserver_failed_empty_overlay_sources));
                        spOlWarning.setSpan(new ForegroundColorSpan(YELLOW), 0, spOlWarning.length(), 0);

                        pref.setSummary(spOlWarning);
                    } else
                        pref.setSummary(spOkGeoserver);
                } else
                    pref.setSummary(msg);
            }
        }
        catch (Exception ex) {
            // Failures during the update, such as the fragment detaching part-way through, are
            // logged at debug level, and summaries set before the failure stay as they are.
            Timber.d(ex);
        }
    }


    /**
     * Maps each provider to its display string for the list entries; the final throw is reached
     * only for a type with no case here.
     */
    private static int getMapProviderName(MapProviderType type) {
        switch (type) {
            case NO_MAP:
                return R.string.NO_MAP;
            case GOOGLE_MAP:
                return R.string.GOOGLE_MAP;
            case GEOSERVER_MAP:
                return R.string.GEOSERVER_MAP;
            case BING_MAP:
                return R.string.BING_MAP;
            case BAIDU_MAP:
                return R.string.BAIDU_MAP;
            case MAPBOX_MAP:
                return R.string.MAPBOX_MAP;
        }
        throw new RuntimeException("Unhandled switch " + type);
    }

    /**
     * Same pattern for auto-pan modes; an enabled mode with no case here makes onCreate throw
     * while it builds the list.
     */
    private static int getAutoPanTypeName(AutoPanType type) {
        switch (type) {
            case DISABLED:
                return R.string.PAN_DISABLED;
            case VEHICLE:
                return R.string.PAN_VEHICLE;
            case USER:
                return R.string.PAN_USER;
        }
        throw new RuntimeException("Unhandled switch " + type);
    }
}
