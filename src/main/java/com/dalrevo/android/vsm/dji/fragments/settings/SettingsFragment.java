/*
 * Builds and drives a settings screen for a DJI drone app. It stacks several preference XML
 * resources and fills list preferences, then keeps summaries current from the main service: UCS
 * port, drone info, airlink type and RTK and simulator state. Lifecycle methods pair each setup
 * with a teardown: onStart binds to GeoserverInteractionService and registers RTK and simulator
 * listeners, and onStop undoes both; onResume registers the broadcast receiver, the preference
 * listener and the authentication listener, and onPause removes them. Runtime permissions go
 * through futures, with at most one generic request pending at a time, while the Mapbox
 * phone-state request uses its own fixed code.
 */
package com.dalrevo.android.vsm.dji.fragments.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.dalrevo.android.connector.network.NetworkUtils;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.maps.activities.MapProviderPreferenceActivity;
import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.maps.providers.geoserver.GeoserverInteractionService;
import com.dalrevo.android.maps.utils.MapActivityUtils;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.VehicleModelUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.variables.Info;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.activities.MstreamerActivityUtils;
import com.dalrevo.android.mstreamer.preference.PrefsUtils;
import com.dalrevo.android.shared.app.WithNotificationManagerApplication;
import com.dalrevo.android.shared.fragments.PermissionManager;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.vsm.dji.activities.AirLinkPreferenceActivity;
import com.dalrevo.android.vsm.dji.activities.DjiMapProviderPreferenceActivity;
import com.dalrevo.android.vsm.dji.authentification.Authentication;
import com.dalrevo.android.vsm.dji.drone.controller.RTKController;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.dji.utils.AirLinkType;
import com.dalrevo.android.vsm.dji.utils.DjiTypeUtils;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.dji.utils.prefs.VideoStretchType;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.drone.SimulatorController;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServicePreferenceFragment;
import com.dalrevo.android.vsm.services.VsmAppMainService;
import com.dalrevo.android.vsm.utils.ConnectionInfoUtils;
import com.dalrevo.android.vsm.utils.prefs.ZoomMeasureUnits;
import com.dalrevo.common.ExceptionWrapper;

import dji.sdk.airlink.AirLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import java8.util.concurrent.CompletableFuture;


import timber.log.Timber;

public class SettingsFragment<T extends DjiVsmAppMainService> extends WithVsmAppMainServicePreferenceFragment<T> implements PermissionManager {
    /**
     * Key under which the RTK-in-simulator warning is added to the notification manager.
     */
    private static final String NOTIFICATION_RTK_NOT_SUPPORTED_SIMULATOR = "NOTIFICATION_RTK_NOT_SUPPORTED_SIMULATOR";
    /**
     * Passed to MapActivityUtils.onCreate and matched first in onRequestPermissionsResult.
     * PermissionRequest codes start at 5556, so generic requests do not collide with this code.
     */
    private static final int MAPBOX_READ_PHONE_STATE_REQUEST_CODE = 100;
    /**
     * Shared by every instance; the static block adds exactly the two actions the
     * broadcastReceiver switches on.
     */
    private static final IntentFilter INTENT_FILTER = new IntentFilter();

    static {
        INTENT_FILTER.addAction("com.dalrevo.android.mstreamer.action.MEDIA_STREAMER_STATE_UPDATED");
        INTENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.FIRMWARE_VERSION_UPDATED");
    }

    private MapPrefs mapPrefs;
    private MediaStreamerContainer mediaStreamerContainer;
    private Authentication authentication;
    private DjiVsmPrefs appPrefs;
    private GeoserverInteractionService mService;
    /**
     * Set to true only at the end of onServiceConnected; doUnbind checks it, so it calls
     * unbindService only after that callback has run.
     */
    private boolean mBound = false;
    /**
     * Null means undecided; onStart calls checkGeoserver only when this is non-null and true.
     */
    private Boolean checkForGeoServer = null;
    private NotificationManager notificationManager;
    private RTKController rtkController;
    private SimulatorController simulatorController;
    /**
     * Looked up in onCreatePreferences; the RTK and simulator listeners enable or disable it and
     * rewrite its summary.
     */
    private Preference rtkPref = null;
    private PpkModePreferenceProcessor<T> ppkModePreferenceProcessor = null;

    /**
     * Guards currentPermissionRequest, which is read and written in requestPermission and in
     * onRequestPermissionsResult.
     */
    private final Object requestPermissionLock = new Object();
    /**
     * Non-null while a generic permission request is pending; requestPermission rejects new
     * requests until this is cleared again.
     */
    private PermissionRequest currentPermissionRequest = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Loads the resources first so the lookups below can find their keys. requirePreference
        // throws if the PPK mode key is missing, while a missing RTK key just leaves rtkPref null.
        addPreferencesFromResource();
        rtkPref = findPreference("pref_rtk_specific_settings_key");
        // The processor gets the required PPK mode preference and this fragment, which also serves
        // as the PermissionManager; it is disposed in onStop.
        ppkModePreferenceProcessor =
                new PpkModePreferenceProcessor<>(
                        this,
                        requirePreference("PREF_RTK_IS_PPK_MODE_ENABLED"),
                        this);
    }

    /**
     * Casts to whatever type the caller's assignment infers, so asking for the wrong preference
     * type fails with a ClassCastException at the call site. A missing key throws a
     * NullPointerException whose message names the key.
     */
    @SuppressWarnings("unchecked")
    private <PrefType extends Preference> PrefType requirePreference(CharSequence key) {
        final var preference = findPreference(key);
        Objects.requireNonNull(preference, String.format("Can't find preference '%s'.", key));
        return (PrefType) preference;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both prefs objects are created before anything else here, because initZoomPrefs,
        // initVideoPrefs and the map setup read them.
        appPrefs = new DjiVsmPrefs(context);
        mapPrefs = MapPrefs.getInstance(context);

        // The host application must be a WithNotificationManagerApplication, otherwise this cast
        // throws a ClassCastException.
        var application = (WithNotificationManagerApplication) requireActivity().getApplication();
        notificationManager = application.getNotificationManager();

        // Called directly so that a service already connected gets initialized now. If
        // appMainService is still null, mediaStreamerContainer and authentication stay null until
        // onDroneConnectionChanged fills them.
        onServiceConnectionChanged();
        if (appMainService != null) {
            mediaStreamerContainer = appMainService.getMediaStreamerContainer();
            this.authentication = appMainService.getAuthentication();
        }

        final Preference userPref = findPreference("pref_account_user");
        // Returning false lets default click handling continue. Without an authentication object
        // the click does nothing extra.
        userPref.setOnPreferenceClickListener(preference -> {
            if (authentication != null) {
                authentication.requestAuthentication(getActivity());
            }
            return false;
        });

        initZoomPrefs();
        initVideoPrefs();

        // The subclass hook runs after the zoom and video lists are filled but before the map
        // preferences are set up.
        onCreateExtra();

        // The request code is passed so that the Mapbox phone-state permission result comes back
        // to onRequestPermissionsResult under that code.
        MapActivityUtils.onCreate(this, mapPrefs, getConnectionInfoProvider(), MAPBOX_READ_PHONE_STATE_REQUEST_CODE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The key list is rebuilt on every resume, before the general summary refresh that
        // follows.
        initSummaryPerPrefs();
        updateAllPrefSummary();

        final SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // Registered here and removed in onPause, so preference changes are only handled while the
        // screen is in the foreground.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Rechecked on every resume because the connected product, and therefore its link type,
        // can change while the screen is paused.
        setupAirlinkPrefs();
        enableMaps();

        // Paired with the unregisterReceiver call in onPause.
        getBroadcastManager().registerReceiver(broadcastReceiver, INTENT_FILTER);

        if (authentication != null) {
            authentication.addListener(authenticationListener);
        }

        appPrefs.logPrefs();
        mapPrefs.logPrefs();
    }

    @Override
    public void onPause() {
        // Undoes the three registrations made in onResume, and calls super.onPause only after
        // that.
        getBroadcastManager().unregisterReceiver(broadcastReceiver);

        getPreferenceScreen()
                .getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

        if (authentication != null) {
            authentication.removeListener(authenticationListener);
        }

        appPrefs.logPrefs();
        mapPrefs.logPrefs();

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds on every start; the connection callback arrives asynchronously, so geoserver setup
        // happens in onServiceConnected, not here.
        doBind();
        if (appMainService != null) {
            // Comparing with null first avoids unboxing a null Boolean.
            if (checkForGeoServer != null && checkForGeoServer) {
                appMainService.getPlaceMarkUploadController().checkGeoserver();
            }
            // Registers the RTK and simulator listeners; onStop removes them.
            initialize(appMainService);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        doUnbind();
        ppkModePreferenceProcessor.dispose();
        // The controllers are non-null only if initialize has run, so listeners are removed only
        // when they could have been added.
        if (rtkController != null) {
            rtkController.removeRtkAvailabilityListener(rtkListener);
            rtkController.removeRtkEnableListener(rtkEnabledListener);
            rtkController.removeRtkStatusListener(rtkStatusListener);
        }
        if (simulatorController != null) {
            simulatorController.removeSimulatorEnabilityListener(simulatorEnabledListener);
        }
    }

    @Override
    protected void onServiceConnectionChanged() {
        super.onServiceConnectionChanged();
        if (appMainService != null) {
            appMainService.getPlaceMarkUploadController().clearNotification();
            initialize(appMainService);
        }
    }

    /**
     * Each listener is seeded with the current value before it subscribes, so the RTK preference
     * is correct even if no change event ever arrives. simulatorController is assigned before the
     * first listener call because rtkListener throws IllegalStateException when it is null.
     */
    private void initialize(T appMainService) {
        rtkController = appMainService.getRtkController();
        simulatorController = appMainService.getSimulatorController();

        rtkListener.onChange(rtkController.isRtkAvailable());
        rtkEnabledListener.onChange(rtkController.isRtkEnabled());
        rtkStatusListener.onChange(rtkController.getStatus());

        rtkController.addRtkAvailabilityListener(rtkListener);
        rtkController.addRtkEnableListener(rtkEnabledListener);
        rtkController.addRtkStatusListener(rtkStatusListener);

        simulatorEnabledListener.onChange(simulatorController.isSimulatorEnabled());

        simulatorController.addSimulatorEnabilityListener(simulatorEnabledListener);
    }

    @Override
    public void onSharedPreferenceChanged(final String key) {
        if ("PREF_VIDEO_STRETCH_TYPE".equals(key)) {
            updateCustomSummary(key);
        }
    }

    @Override
    protected void onDroneConnectionChanged() {
        if (appMainService != null) {
            mediaStreamerContainer = appMainService.getMediaStreamerContainer();
            authentication = appMainService.getAuthentication();
            authentication.addListener(authenticationListener);
            authentication.update();
        }

        updateCustomSummary("pref_ucs_port");
        updateCustomSummary("pref_drone_info_key");
        updateCustomSummary("pref_drone_simulator_key");

        if (mediaStreamerContainer != null) {
            var activityClass = ((WithSettingsFragmentActivity) getActivity()).getMstreamerProviderPreferenceActivityClass();
            MstreamerActivityUtils.initPreferenceFragment(this, mediaStreamerContainer, activityClass);
        }
    }

    @Override
    protected void updateCustomSummary(String key) {
        Preference pref = findPreference(key);
        if (pref == null) {
            return;
        }

        VehicleModel vehicleModel = getVehicleModel();

        switch (key) {
            case "pref_app_version_key":
                pref.setSummary(getString(R.string.app_title) + " " + getPackageVersionName());
                break;

            case "pref_ucs_port": {
                VsmToUcsConnector ucsConnector =
                        appMainService == null ? null : appMainService.getUcsConnector();
                Integer port = ucsConnector != null ? ucsConnector.getConnectionPort() : null;
                // With no service or connector the summary is "--"; otherwise it is the port as
                // text, so port 1234 shows "1234".
                pref.setSummary(port == null ? "--" : "" + port);
                break;
            }

            case "pref_my_ip": {
                // A null SSID shows the localized no-WiFi string instead.
                String wifi = NetworkUtils.getWiFiSsid(getActivity().getApplicationContext());
                pref.setSummary(wifi == null ? getString(R.string.dji_shared_noWiFi) : wifi);
                break;
            }

            case "ZOOM_MEASURE_UNITS": {
                if (appMainService != null) {
                    appMainService.getCameraZoomController().updateFocalLength();
                }
                break;
            }

            case "PREF_VIDEO_STRETCH_TYPE": {
                pref.setSummary(appPrefs.getVideoStretchType().getLocalisedDescription(context));
                break;
            }

            case "pref_drone_info_key": {
                // Without a vehicle model the title becomes the N/A string and the summary is
                // cleared.
                if (vehicleModel == null) {
                    pref.setTitle(getString(R.string.sa_na));
                    pref.setSummary("");
                } else {
                    Info droneInfo = vehicleModel.droneInfo;
                    pref.setTitle(VehicleModelUtils.getVehicleName(droneInfo.vehicleType,context));
                    // A null firmware version is printed as "NULL". The serial number and flight
                    // controller version go through %s unchanged, so a null there prints as
                    // "null".
                    String summary = String.format(
                            "Sn: %s Firmware: %s Flight Controller: %s",
                            droneInfo.serialNumber,
                            droneInfo.firmwareVersion == null ? "NULL" : droneInfo.firmwareVersion,
                            droneInfo.flightControllerVersion);
                    pref.setSummary(summary);
                }
                break;
            }
        }
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events that arrive after the fragment is detached are dropped, and so are intents
            // without an action.
            if (getActivity() == null) {
                return;
            }

            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                // Streamer preferences are refreshed only once a media streamer container is
                // known.
                case "com.dalrevo.android.mstreamer.action.MEDIA_STREAMER_STATE_UPDATED":
                    if (mediaStreamerContainer != null) {
                        MstreamerActivityUtils.onMediaStreamerStatuUpdate(SettingsFragment.this, mediaStreamerContainer);
                    }

                    break;
                // Sent when firmware information changes, so the drone title and summary are
                // rebuilt.
                case "com.dalrevo.android.model.vehicle.event.FIRMWARE_VERSION_UPDATED":
                    updateCustomSummary("pref_drone_info_key");

                    break;
            }
        }
    };

    /**
     * The status argument is ignored; the geoserver status is queried again with false as the last
     * argument, whereas updateGeoserverStatus passes true.
     */
    private final GeoserverInteractionService.GeoservePlacemarkLayerListInformationListener geoservePlacemarkLayerListInformationListener = status -> {
        if (mService != null) {
            MapProviderPreferenceActivity.ConnectionInfoProvider connectionInfoProvider = getConnectionInfoProvider();
            MapActivityUtils.updateGeoserverStatus(this, mService, mapPrefs.getMapProvider(), mapPrefs, connectionInfoProvider, false);
        }
    };

    /**
     * Shows the user value reported by authentication as the account summary; a missing account
     * preference makes this a no-op.
     */
    private final Authentication.AuthenticationListener authenticationListener = user -> {
        final Preference pref = findPreference("pref_account_user");
        if (pref == null) {
            return;
        }

        pref.setSummary(user);
    };

    /**
     * Reads appMainService each time it is called, not when it is created, so it reflects the
     * service connected at that moment.
     */
    private final MapProviderPreferenceActivity.ConnectionInfoProvider connectionInfoProvider =
            () -> ConnectionInfoUtils.getRemoteAddresses((VsmAppMainService) appMainService);

    private void doBind() {
        // BIND_AUTO_CREATE starts the service if needed; the result arrives in mConnection.
        Intent intent = new Intent(getActivity(), GeoserverInteractionService.class);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbind() {
        // The flag is cleared after unbinding so that a second doUnbind call does nothing.
        if (mBound) {
            getActivity().unbindService(mConnection);
            mBound = false;
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Order matters: the service is stored and shared with MapActivityUtils, its listener
            // and connection provider are set, the status is refreshed, mBound is set, and only
            // then is a forced geoserver update requested.
            GeoserverInteractionService.LocalBinder binder = ((GeoserverInteractionService.LocalBinder) service);
            mService = binder.getService();

            MapActivityUtils.setService(mService);

            mService.setPlacemarkLayerListener(geoservePlacemarkLayerListInformationListener);

            MapProviderPreferenceActivity.ConnectionInfoProvider infoProvider = getConnectionInfoProvider();
            mService.setConnectionInfoProvider(infoProvider);

            updateGeoserverStatus();
            mBound = true;

            mService.forceUpdateGeoserver();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is reset here; the other fields set on connect are left as they
            // are.
            mBound = false;
        }
    };

    /**
     * Each enabled unit becomes an entry whose value is the enum name and whose label is the
     * string from getZoomMeasureUnitName. The stored unit is then selected, so a stored ZOOM_SCALE
     * selects the entry "ZOOM_SCALE".
     */
    protected void initZoomPrefs() {
        ZoomMeasureUnits zoomMeasureUnits = appPrefs.getZoomMeasureUnits();

        ListPreference zoomMeasureUnitsPref = findPreference("ZOOM_MEASURE_UNITS");
        PrefsUtils.fillList(zoomMeasureUnitsPref, DjiVsmPrefs.ENABLED_ZOOM_MEASURE_UNITS, zoomMeasure -> new Pair<>(zoomMeasure.name(), context.getString(getZoomMeasureUnitName(zoomMeasure))));

        if (zoomMeasureUnitsPref != null) {
            zoomMeasureUnitsPref.setValue(zoomMeasureUnits.name());
        }
    }

    /**
     * Fills the stretch list with every VideoStretchType by name and localized title, then selects
     * the stored type and shows its localized description as the summary.
     */
    protected void initVideoPrefs() {
        final VideoStretchType videoStretchType = appPrefs.getVideoStretchType();

        final ListPreference vidStretchPref = findPreference("PREF_VIDEO_STRETCH_TYPE");
        PrefsUtils.fillList(vidStretchPref, VideoStretchType.values(), vidStrType -> new Pair<>(vidStrType.name(), vidStrType.getLocalisedTitle(context)));

        if (vidStretchPref != null) {
            vidStretchPref.setValue(videoStretchType.name());
            vidStretchPref.setSummary(videoStretchType.getLocalisedDescription(context));
        }
    }

    /**
     * Maps a unit to its label string resource; any constant other than these two throws a
     * RuntimeException.
     */
    protected static int getZoomMeasureUnitName(ZoomMeasureUnits zoomMeasureUnits) {
        return switch (zoomMeasureUnits) {
            case FOCAL_LENGTH -> R.string.dji_shared_pref_focal_length;
            case ZOOM_SCALE -> R.string.dji_shared_pref_zoom_scale;
            default -> throw new RuntimeException("Unhandled switch ");
        };
    }

    /**
     * Resources are appended in this order, which sets the order of sections on the screen.
     * AppUtils.debug chooses between the debug and normal map settings. Subclasses can override
     * this to change the set.
     */
    public void addPreferencesFromResource() {
        addPreferencesFromResource(R.xml.preferences_user);
        addPreferencesFromResource(R.xml.preferences_drone);
        addPreferencesFromResource(R.xml.preferences_camera);
        addPreferencesFromResource(R.xml.preferences_mstreamer_settings);
        addPreferencesFromResource(R.xml.preferences_photography);
        addPreferencesFromResource(AppUtils.debug ? R.xml.preferences_maps_settings_debug : R.xml.preferences_maps_settings);
        addPreferencesFromResource(R.xml.preferences_app_settings);
        addPreferencesFromResource(R.xml.preferences_experimental_features);
        addPreferencesFromResource(R.xml.preferences_about);
    }

    /**
     * Hook for subclasses, called from {@link #onCreate(Bundle)}.
     */
    public void onCreateExtra() {
        //NOP
    }

    /**
     * Lets subclasses read the map prefs created in onCreate.
     */
    protected MapPrefs getMapPrefs() {
        return mapPrefs;
    }

    /**
     * Called on every resume with the DJI-specific map provider activity class.
     */
    protected void enableMaps() {
        MapActivityUtils.onResume(this, mapPrefs, DjiMapProviderPreferenceActivity.class);
    }

    /**
     * These keys are all handled by updateCustomSummary's switch. PREF_VIDEO_STRETCH_TYPE is not
     * listed; its summary is set by initVideoPrefs and by onSharedPreferenceChanged.
     */
    protected void initSummaryPerPrefs() {
        mDefaultSummaryPrefs.clear();
        mDefaultSummaryPrefs.add("pref_app_version_key");
        mDefaultSummaryPrefs.add("pref_my_ip");
        mDefaultSummaryPrefs.add("pref_ucs_port");
        mDefaultSummaryPrefs.add("pref_drone_info_key");
        mDefaultSummaryPrefs.add("ZOOM_MEASURE_UNITS");
    }

    @Override
    protected void updateFieldCalled(String key) {
        // to be overridden
    }

    /**
     * Link types are checked in a fixed order: OcuSync, then Lightbridge, then WiFi, and the first
     * non-null link wins. A product with both OcuSync and WiFi links therefore counts as OS. No
     * SDK manager, product, airlink or link leaves the preference disabled with an empty summary.
     */
    private void setupAirlinkPrefs() {
        final Preference airlinkPref = findPreference("PREF_AIRLINK_SETTINGS_KEY");

        if (airlinkPref == null) {
            return;
        }

        AirLinkType airLinkType = null;
        // The -1 placeholder is only read when airLinkType has been set, and then it has already
        // been replaced.
        int prefSummaryResourceId = -1;
        final DJISDKManager mgr = DJISDKManager.getInstance();

        if (mgr != null) {
            BaseProduct product = mgr.getProduct();

            if (product != null) {
                AirLink airlink = product.getAirLink();

                if (airlink != null) {
                    if (airlink.getOcuSyncLink() != null) {
                        airLinkType = AirLinkType.OS;
                        prefSummaryResourceId = R.string.pref_airlink_os_settings_summary;
                    } else if (airlink.getLightbridgeLink() != null) {
                        airLinkType = AirLinkType.LB;
                        prefSummaryResourceId = R.string.pref_airlink_lb_settings_summary;
                    } else if (airlink.getWiFiLink() != null) {
                        airLinkType = AirLinkType.WF;
                        prefSummaryResourceId = R.string.pref_airlink_wf_settings_summary;
                    }
                }
            }
        }

        if (airLinkType == null) {
            airlinkPref.setEnabled(false);
            airlinkPref.setSummary("");
        } else {
            airlinkPref.setEnabled(true);
            airlinkPref.setSummary(prefSummaryResourceId);

            // An effectively final copy is needed so the click lambda can capture it.
            final AirLinkType airLinkTypeFinal = airLinkType;

            airlinkPref.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(getActivity(), AirLinkPreferenceActivity.class);
                // The link type travels to AirLinkPreferenceActivity by enum name, for example
                // "LB".
                intent.putExtra("EXTRA_AIRLINK_NAME", airLinkTypeFinal.name());
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            });
        }
    }

    /**
     * Preference changes are posted to the UI thread. With the simulator on, the RTK preference is
     * disabled whatever the availability; otherwise it is enabled exactly when RTK is available.
     * Either way the summary is rebuilt.
     */
    private final RTKController.RtkAvailabilityListener rtkListener = isRtkAvailable -> {
        getActivity().runOnUiThread(() -> {
            if (simulatorController == null) {
                throw new IllegalStateException("The RTK availability changed event handler called while the object is not initialized.");
            }

            var isSimulatorEnabled = simulatorController.isSimulatorEnabled();

            if (isSimulatorEnabled) {
                rtkPref.setEnabled(false);
                updateRtkPrefSummary();
            } else {
                rtkPref.setEnabled(isRtkAvailable);
                updateRtkPrefSummary();
            }
        });
    };

    /**
     * Enable and status changes only affect the summary text, so both listeners just rebuild it on
     * the UI thread.
     */
    private final RTKController.RtkEnableListener rtkEnabledListener = isRtkEnabled -> getActivity().runOnUiThread(this::updateRtkPrefSummary);

    private final RTKController.RtkStatusListener rtkStatusListener = rtkStatus -> getActivity().runOnUiThread(this::updateRtkPrefSummary);

    /**
     * The RTK preference is enabled only when the simulator is off and RTK is available. When the
     * simulator turns on while RTK is enabled, RTK is disabled asynchronously, and the warning is
     * shown only if that succeeds, because a failure skips thenRun. The summary is rebuilt only
     * when the simulator turns on.
     */
    private final SimulatorController.SimulatorEnableListener simulatorEnabledListener = isSimulatorEnabled ->
            getActivity().runOnUiThread(() -> {
                rtkPref.setEnabled(!isSimulatorEnabled && rtkController.isRtkAvailable());
                var isRtkEnabled = appMainService.getRtkController().isRtkEnabled();

                if (isSimulatorEnabled) {
                    if (isRtkEnabled) {
                        changeEnabilityRtk(false)
                                .thenRun(this::showRtkNotSupportedInSimulatorWarning);
                    }
                    updateRtkPrefSummary();
                }
            });

    /**
     * Enables or disables RTK asynchronously.
     *
     * @param isRtkEnabled if true, the RTK will be enabled,
     *                     if false the RTK will be disabled.
     */
    private CompletableFuture<Void> changeEnabilityRtk(Boolean isRtkEnabled) {
        // The enableRtk call runs off the calling thread. exceptionally logs the error and
        // rethrows it as a CompletionException, so the returned future still fails and dependent
        // steps such as thenRun do not run.
        return CompletableFuture.runAsync(()
                        -> appMainService.getRtkController()
                        .enableRtk(isRtkEnabled))
                .exceptionally(ex -> {
                    Timber.e(ex, "Enable/disable rtk was failed with error");
                    throw ExceptionWrapper.wrapWithCompletionException(ex);
                });
    }

    private void updateGeoserverStatus() {
        // The status is refreshed only when geoserver maps or placemark photoshoot are enabled;
        // otherwise the service is left alone.
        if (mapPrefs.isGeoserverEnabled() || appPrefs.getGeoserverPlacemarkPhotoshoot()) {
            MapProviderPreferenceActivity.ConnectionInfoProvider connectionInfoProvider = getConnectionInfoProvider();
            MapActivityUtils.updateGeoserverStatus(this, mService, mapPrefs.getMapProvider(), mapPrefs, connectionInfoProvider,true);
        }
    }

    private MapProviderPreferenceActivity.ConnectionInfoProvider getConnectionInfoProvider() {
        return connectionInfoProvider;
    }

    /**
     * Adds a closable warning under its fixed key that closes itself after ten seconds.
     */
    private void showRtkNotSupportedInSimulatorWarning() {
        notificationManager.add(
                NOTIFICATION_RTK_NOT_SUPPORTED_SIMULATOR,
                new NotificationDesc.Builder()
                        .withType(NotificationType.WARNING)
                        .withHeader(R.string.dji_shared_rtk_not_supported_simulator_warning)
                        .closeAfter10Seconds()
                        .withClosable(true)
                        .build());
    }

    /**
     * Produces "Enabled. " followed by the status name when RTK is available and enabled. When it
     * is available but disabled, the result is "Disabled. ", plus the simulator explanation if the
     * simulator is on. When RTK is unavailable the summary is empty. The texts come from
     * resources, so the exact words depend on the locale.
     */
    private void updateRtkPrefSummary() {
        if (rtkController.isRtkAvailable()) {
            StringBuilder summary = new StringBuilder();

            if (rtkController.isRtkEnabled()) {
                summary.append(context.getResources().getString(R.string.enabled));
                summary.append(". ");
                summary.append(context.getResources().getString(DjiTypeUtils.getRtkStatusName(rtkController.getStatus())));
            } else {
                summary.append(context.getResources().getString(R.string.disabled));
                summary.append(". ");

                if (simulatorController.isSimulatorEnabled()) {
                    summary.append(context.getResources().getString(R.string.disabled_rtk_msg_simulator_mode_summary));
                }
            }

            rtkPref.setSummary(summary.toString());
        } else {
            rtkPref.setSummary("");
        }
    }

    @Override
    public CompletableFuture<Boolean> requestPermission(String permission) {
        synchronized (requestPermissionLock) {
            if (currentPermissionRequest != null) {
                return CompletableFuture.failedFuture(new IllegalStateException("Another permission request is in progress."));
            }

            var request = new PermissionRequest();
            currentPermissionRequest = request;

            requestPermissions(new String[]{permission}, request.getCode());
            return request.getResult();
        }
    }

    @Override
    public boolean isPermissionGranted(String permission) {
        // A detached fragment has no context, so this throws instead of answering.
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("No active context.");
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The Mapbox request never goes through currentPermissionRequest. If granted, Mapbox
        // becomes the map provider; if denied or cancelled, a toast explains why it is needed.
        if (requestCode == MAPBOX_READ_PHONE_STATE_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MapActivityUtils.setMapProviderType(MapProviderType.MAPBOX_MAP, mapPrefs, this, connectionInfoProvider);
            } else {
                // Permission denied: explain why it is needed.
                Toast.makeText(requireContext(), R.string.mapbox_permission_read_phone_state_request_explanation, Toast.LENGTH_LONG).show();
            }
        } else {
            // The pending slot is emptied first, whatever the code, so requestPermission can
            // accept a new request afterward.
            synchronized (requestPermissionLock) {
                var request = currentPermissionRequest;
                currentPermissionRequest = null;

                if (request == null || request.getCode() != requestCode) {
                    return;
                }

                // An empty result array, as after a cancelled dialog, counts as denied.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                request.getResult().complete(granted);

                // The dialog appears only when the permission was denied and no rationale should
                // be shown, as after the user chose not to be asked again. It names the permission
                // by its system label.
                if (!granted && !shouldShowRequestPermissionRationale(permissions[0])) {
                    final PackageManager packageManager = context.getPackageManager();
                    String name;

                    try {
                        name = packageManager.getPermissionInfo(permissions[0], 0)
                                .loadLabel(packageManager)
                                .toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        // An unknown permission name falls back to "Unknown", and the lookup error
                        // is logged.
                        name = "Unknown";
                        Timber.e(e);
                    }

                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.dji_shared_error)
                            .setMessage(getString(R.string.permission_not_granted_error, name))
                            .setPositiveButton(R.string.sa_action_button_close, null)
                            .show();
                }
            }
        }
    }

    /**
     * Pairs a fresh request code with the future that will carry the grant result.
     */
    private static class PermissionRequest {
        /**
         * Shared by all instances and incremented before use, so the first code is 5556 and every
         * later code is one higher.
         */
        private static final AtomicInteger requestCodeCounter = new AtomicInteger(5555);
        private final CompletableFuture<Boolean> result = new CompletableFuture<>();
        private final int code = requestCodeCounter.incrementAndGet();

        public int getCode() {
            return code;
        }

        public CompletableFuture<Boolean> getResult() {
            return result;
        }
    }

    /**
     * Implemented by activities hosting {@link SettingsFragment} to supply the
     * media streamer provider preference activity class.
     */
    public interface WithSettingsFragmentActivity {
        Class<?> getMstreamerProviderPreferenceActivityClass();
    }
}
