/*
 * Builds and runs the main screen shared by the app's variants. It creates the overlay fragments,
 * reacts to the bound service, vehicle and video feed, and arranges the fullscreen and mini widget
 * areas. Lifecycle callbacks, service connection and source changes all lead to
 * checkWhatWidgetsAvailable, which tells the shared widgetModel which sources (map, drone camera,
 * FPV) may be shown; notifyWidgetModelUpdate then lays them out on the UI thread. Most overlays
 * use a find-or-add pattern, so fragments the FragmentManager restores after recreation are reused
 * rather than added twice. Popups share one center container, and the map, camera and
 * bottom-action fragments call back into this activity, which forwards map requests to whichever
 * map fragments are currently added.
 */
package com.dalrevo.android.vsm.dji.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.maps.providers.geoserver.OverlaySourceDao;
import com.dalrevo.android.maps.providers.google.GoogleMapPrefs;
import com.dalrevo.android.maps.providers.mapbox.MapboxPrefs;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.shared.app.SafeToasts;
import com.dalrevo.android.shared.ui.AppPopupListener;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationFragment;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.shared.utils.AndroidAppUtils;
import com.dalrevo.android.shared.utils.PrefsUtils;
import com.dalrevo.android.shared.widget.WidgetModel;
import com.dalrevo.android.shared.widget.WidgetModel.WidgetConfigType;
import com.dalrevo.android.shared.widget.WidgetModel.WidgetSrcType;
import com.dalrevo.android.shared.widget.WithWidgetModelActivity;
import com.dalrevo.android.vsm.dialogs.UgcsCompatibilityDialog;
import com.dalrevo.android.vsm.dji.activities.common.BaseActivityVsm;
import com.dalrevo.android.vsm.dji.fragments.ActiveTrackFragment;
import com.dalrevo.android.vsm.dji.fragments.BatteryHealthFragment;
import com.dalrevo.android.vsm.dji.fragments.BottomExtraActionsFragment;
import com.dalrevo.android.vsm.dji.fragments.CameraActionsFragment;
import com.dalrevo.android.vsm.dji.fragments.CameraControlFragment;
import com.dalrevo.android.vsm.dji.fragments.CameraIsothermSettingsFragment;
import com.dalrevo.android.vsm.dji.fragments.CameraQuickSettingsFragment;
import com.dalrevo.android.vsm.dji.fragments.CameraRangefinderFragment;
import com.dalrevo.android.vsm.dji.fragments.DebugFragment;
import com.dalrevo.android.vsm.dji.fragments.GestureControlFragment;
import com.dalrevo.android.vsm.dji.fragments.GpsInformationFragment;
import com.dalrevo.android.vsm.dji.fragments.ManualFocusControlFragment;
import com.dalrevo.android.vsm.dji.fragments.MapActionsFragment;
import com.dalrevo.android.vsm.dji.fragments.MediaStreamerStatusFragment;
import com.dalrevo.android.vsm.dji.fragments.MiniWidgetContainerFragment;
import com.dalrevo.android.vsm.dji.fragments.ObstacleAvoidanceFragment;
import com.dalrevo.android.vsm.dji.fragments.ZoomControlFragment;
import com.dalrevo.android.vsm.dji.fragments.camera.DjiFullscreenCameraFragment;
import com.dalrevo.android.vsm.dji.fragments.camera.DjiFullscreenFpvFragment;
import com.dalrevo.android.vsm.dji.fragments.camera.DjiMiniCameraFragment;
import com.dalrevo.android.vsm.dji.fragments.camera.DjiMiniFpvFragment;
import com.dalrevo.android.vsm.dji.fragments.map.DjiMapFullScreenFragment;
import com.dalrevo.android.vsm.dji.fragments.map.DjiMapMiniFragment;
import com.dalrevo.android.vsm.dji.fragments.openmission.WithFragmentActivity;
import com.dalrevo.android.vsm.dji.fragments.payload.PayloadStateFragment;
import com.dalrevo.android.vsm.dji.fragments.payload.PayloadValueFragmentManager;
import com.dalrevo.android.vsm.dji.fragments.payload.WithPayloadControlActivity;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.GoogleMapTypeFragment;
import com.dalrevo.android.vsm.fragments.MapboxMapTypeFragment;
import com.dalrevo.android.vsm.fragments.UcsConnectionsFragment;
import com.dalrevo.android.vsm.fragments.geoserver.GeoserverMapTypeFragment;
import com.dalrevo.mstreamer.utils.VideoFeedProvider;

import dji.sdk.sdkmanager.DJISDKManager;
import dji.ux.workflow.CompassCalibratingWorkFlow;

import timber.log.Timber;

/**
 * Abstract base: subclasses pick the concrete service type and supply getSettingsActivityClazz. It
 * implements the callback interfaces its child fragments and the video feed provider call into, so
 * they reach it as their host without knowing the concrete subclass.
 */
public abstract class DjiSharedMainActivity<SERVICE extends DjiVsmAppMainService>
        extends BaseActivityVsm<SERVICE>
        implements
        AppPopupListener,
        GeoserverMapTypeFragment.WithGeoserverMapTypeFragmentActivity,
        GoogleMapTypeFragment.WithGoogleMapTypeFragmentActivity,
        MapboxMapTypeFragment.WithMapboxMapTypeFragmentActivity,
        MapActionsFragment.WithMapActionsFragmentActivity,
        BottomExtraActionsFragment.WithBottomExtraActionsFragmentActivity,
        CameraControlFragment.WithCameraControlFragmentActivity,
        WithWidgetModelActivity,
        DebugFragment.WithDebugFragmentActivity,
        WithPayloadControlActivity,
        VideoFeedProvider.VideoSrcAvailabilityListener,
        WithFragmentActivity {

    /**
     * Request code passed to requestPermissions for microphone access; onRequestPermissionsResult
     * acts only on results that carry this same code.
     */
    private static final int REQUEST_AUDIO_PERMISSION_CODE = 2358;
    /**
     * Notification ids. The simulator id is shown or removed by checkSimulatorNotification, and
     * the fixed key lets repeated checks address the same entry; the audio id is used for the
     * permission warning.
     */
    public static final String NOTIFICATION_SIMULATOR_ON = "NOTIFICATION_SIMULATOR_ON";
    public static final String NOTIFICATION_RECORD_AUDIO_NOT_GRANTED = "NOTIFICATION_RECORD_AUDIO_NOT_GRANTED";

    /**
     * Actions handled by localEventReceiver. The filter is built once in the static block and
     * shared by every instance, then used for each registration in onResume.
     */
    private static final IntentFilter LOCAL_EVENT_FILTER = new IntentFilter();
    static {
        LOCAL_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE");
        LOCAL_EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_UPDATED");
        LOCAL_EVENT_FILTER.addAction("com.dalrevo.android.maps.mission.EVENT_MISSION_PROXY_UPDATE");
    }

    /**
     * Assigned in onCreate, either to a new instance or to the one the FragmentManager restored.
     * The active-track callbacks near the end of the class call it without a null check, so
     * onCreate must have run first.
     */
    private ActiveTrackFragment activeTrackFragment;
    private BottomExtraActionsFragment bottomExtraActionsFragment;

    /**
     * Created lazily the first time the compatibility announcement is due and reused for any later
     * show.
     */
    private UgcsCompatibilityDialog ugcsCompatDialog;

    /**
     * Set only once the service is bound, because its factory needs the camera service, and
     * cleared when the layout has no container for it. Callers check it for null.
     */
    protected CameraControlFragment cameraControlFragment;

    protected GestureControlFragment gestureOverlayFragment;

    protected DjiFullscreenFpvFragment fullscreenFpvFragment;

    protected DjiFullscreenCameraFragment fullscreenCameraFragment;

    private MediaStreamerStatusFragment mediaStreamerStatusFragment;

    private MapActionsFragment mapActionsFragment;

    private DebugFragment debugFragment;

    private GoogleMapTypeFragment googleMapTypeFragment;

    private MapboxMapTypeFragment mapboxMapTypeFragment;

    private GeoserverMapTypeFragment geoserverMapTypeFragment;

    private GpsInformationFragment gpsInformationFragment;

    private BatteryHealthFragment batteryHealthFragment;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; zero means none yet.
     * onBackPressed compares against it for the double-press exit.
     */
    private long backClickedAt;

    /**
     * The mini and fullscreen source fragments below are non-null only while shown. Each remove
     * helper commits the removal and clears its field, and each add helper creates an instance
     * only when its field is null.
     */
    private DjiMiniFpvFragment miniFpvFragment;

    private DjiMiniCameraFragment miniCameraFragment;

    private CameraActionsFragment cameraActionsFragment;

    private CameraQuickSettingsFragment cameraQuickSettingsFragment;

    private CameraIsothermSettingsFragment cameraIsothermSettingsFragment;

    private UcsConnectionsFragment ucsConnectionsFragment;

    private MiniWidgetContainerFragment miniWidgetContainerFragment;

    private DjiMapFullScreenFragment djiMapFullScreenFragment;

    private DjiMapMiniFragment djiMapMiniFragment;

    private ManualFocusControlFragment manualFocusControlFragment;

    /**
     * Set by configureZoomFragment on every resume, either to a new fragment or to the one already
     * in its container.
     */
    public ZoomControlFragment zoomControlFragment;

    private ObstacleAvoidanceFragment obstacleAvoidanceFragment;

    private CameraRangefinderFragment cameraRangefinderFragment;

    /**
     * Created in onCreate for the payload value container. subscribe is called on resume and after
     * each service connection change, unsubscribe on pause.
     */
    private PayloadValueFragmentManager<SERVICE> payloadValueFragmentManager;
    private PayloadStateFragment payloadStateFragment;

    /**
     * Kept in a field because each evaluation of a method reference yields a new object; onDestroy
     * must remove the same instance that onServiceConnectionChanged registered.
     */
    private final VehicleModelContainer.VehicleModelChangeListener vehicleModelChangeListener = this::onVehicleModelChange;

    //*******************************************************************
    // Activity Lifecycle methods
    //*******************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById or fragment lookup below, since every
        // container id used in this class comes from it.
        setContentView(R.layout.activity_main);

        // Popup fragments are created fresh on each create and are not added here; showMiddlePopup
        // puts one into the center container when asked.
        cameraQuickSettingsFragment = new CameraQuickSettingsFragment();
        batteryHealthFragment = new BatteryHealthFragment();
        gpsInformationFragment = new GpsInformationFragment();
        ucsConnectionsFragment = new UcsConnectionsFragment();
        googleMapTypeFragment = new GoogleMapTypeFragment();
        mapboxMapTypeFragment = new MapboxMapTypeFragment();
        geoserverMapTypeFragment = new GeoserverMapTypeFragment();
        payloadStateFragment = new PayloadStateFragment();
        cameraIsothermSettingsFragment = new CameraIsothermSettingsFragment();

        backClickedAt = 0;

        // Keeps the display awake while this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Find-or-add: after a configuration change the FragmentManager restores fragments into
        // their containers, so reusing the found one avoids stacking a second copy in the same
        // container.
        Fragment activeTrackFragmentExisting = fragmentManager.findFragmentById(R.id.active_track_fragment_container);

        if (activeTrackFragmentExisting == null) {
            activeTrackFragment = new ActiveTrackFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.active_track_fragment_container
                            , activeTrackFragment)
                    .commit();
        } else {
            activeTrackFragment = (ActiveTrackFragment) activeTrackFragmentExisting;
        }

        Fragment bottomExtraActionsFragmentExisting = fragmentManager.findFragmentById(R.id.bottom_extra_actions_fragment_container);

        if (bottomExtraActionsFragmentExisting == null) {
            bottomExtraActionsFragment = new BottomExtraActionsFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.bottom_extra_actions_fragment_container
                            , bottomExtraActionsFragment)
                    .commit();
        } else {
            bottomExtraActionsFragment = (BottomExtraActionsFragment) bottomExtraActionsFragmentExisting;
        }

        // Only looked up, never created here. The expand, container and swap helpers later call it
        // directly, so the layout must supply it.
        miniWidgetContainerFragment = (MiniWidgetContainerFragment) fragmentManager.findFragmentById(R.id.fragment_mini_widget_fragment_container);

        Fragment notificationFragmentExisting = fragmentManager.findFragmentById(R.id.notification_fragment_container);

        // Same find-or-add for the notification container.
        if (notificationFragmentExisting == null) {
            notificationFragment = new NotificationFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.notification_fragment_container, notificationFragment).commit();
        } else {
            notificationFragment = (NotificationFragment) notificationFragmentExisting;
        }

        // Unlike the plain casts above, this branch checks the type. If the container holds some
        // other fragment, the field keeps its previous value.
        Fragment mapActionsFragmentExisting = fragmentManager.findFragmentById(R.id.map_actions_fragment_container);

        if (mapActionsFragmentExisting == null) {
            mapActionsFragment = new MapActionsFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.map_actions_fragment_container
                            , mapActionsFragment)
                    .commit();
        } else if (mapActionsFragmentExisting instanceof MapActionsFragment) {
            mapActionsFragment = (MapActionsFragment) mapActionsFragmentExisting;
        }

        Fragment cameraActionsFragmentExisting = fragmentManager.findFragmentById(R.id.camera_actions_fragment_container);

        if (cameraActionsFragmentExisting == null) {
            cameraActionsFragment = new CameraActionsFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.camera_actions_fragment_container
                            , cameraActionsFragment)
                    .commit();
        } else if (cameraActionsFragmentExisting instanceof CameraActionsFragment) {
            cameraActionsFragment = (CameraActionsFragment) cameraActionsFragmentExisting;
        }

        Fragment cameraRangefinderFragmentExisting = fragmentManager.findFragmentById(R.id.camera_Rangefinder_fragment_container);

        if (cameraRangefinderFragmentExisting == null) {
            cameraRangefinderFragment = new CameraRangefinderFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.camera_Rangefinder_fragment_container
                            , cameraRangefinderFragment)
                    .commit();
        } else if (cameraRangefinderFragmentExisting instanceof CameraRangefinderFragment) {
            cameraRangefinderFragment = (CameraRangefinderFragment) cameraRangefinderFragmentExisting;
        }

        // Links the rangefinder into the camera actions; addCameraFull also links it to each new
        // fullscreen camera fragment.
        cameraActionsFragment.setCameraRangefinderFragment(cameraRangefinderFragment);

        // Gesture overlay and camera control depend on the layout; showHideCameraControl also
        // needs appMainService and does nothing until the service is bound, when
        // onServiceConnectionChanged calls it again.
        showGestureOverlayFragment();

        showHideCameraControl();

        checkCompatibleUgcs();

        createManualFocusFragment();

        payloadValueFragmentManager = new PayloadValueFragmentManager<>(this, R.id.payload_value_fragment_container);
        // First widget layout pass. If no vehicle model exists yet, drone and FPV are reported
        // unavailable and only the map can be offered.
        checkWhatWidgetsAvailable();

        // The status panel starts hidden; showDjiStatuses reveals it and onBackPressed hides it
        // before doing anything else.
        closeDjiStatuses();

        final RelativeLayout rootFrame = findViewById(R.id.main_layout_container);

        // The compass calibration view is added last to the root container and kept hidden until
        // something makes it visible.
        final CompassCalibratingWorkFlow compassCalibratingWorkFlow = new CompassCalibratingWorkFlow(this);
        rootFrame.addView(compassCalibratingWorkFlow);
        compassCalibratingWorkFlow.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so local events are handled only while the
        // screen is in the foreground.
        getBroadcastManager()
                .registerReceiver(localEventReceiver, LOCAL_EVENT_FILTER);
        // The debug overlay follows the preference on each resume, so changing it in settings
        // takes effect when the user returns.
        if (!appPrefs.showDebugWindow()) {
            removeDebugFragmentIfNeeded();
        } else {
            addDebudViewIfNeeded();
        }
        // Re-evaluated on resume because simulator broadcasts sent while paused were not received.
        checkSimulatorNotification();

        setUpKeyListeners();

        // The zoom control is looked up or added again on every resume.
        configureZoomFragment();

        checkMediaStreamerStatusFragment();

        checkObstacleAvoidanceFragment();

        // Paired with unsubscribe in onPause; onServiceConnectionChanged also calls subscribe.
        payloadValueFragmentManager.subscribe();

        // Rebuilds the widgets because preferences such as the map provider or the preview flag
        // may have changed while paused.
        checkWhatWidgetsAvailable();
    }

    @Override
    protected void onPause() {
        Timber.i("onPause");
        // Unregistered before super.onPause, mirroring the registration in onResume.
        getBroadcastManager().unregisterReceiver(localEventReceiver);

        payloadValueFragmentManager.unsubscribe();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The service outlives the activity, so it must not keep calling it.
        if (appMainService != null) {
            appMainService.getVehicleModelContainer().removeVehicleModelChangeListener(vehicleModelChangeListener);
            // Both listeners removed here are the ones added in onServiceConnectionChanged.
            appMainService.getVideoFeedProvider().removeVideoSrcAvailabilityListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onServiceConnectionChanged() {
        super.onServiceConnectionChanged();

        // Work that needs the service runs only when one is bound; on disconnect only the payload
        // subscription at the end is refreshed.
        if (appMainService != null) {
            // The vehicle model listener rebuilds the widget layout whenever the model changes.
            appMainService.getVehicleModelContainer()
                    .addVehicleModelChangeListener(vehicleModelChangeListener);

            checkSimulatorNotification();

            // Called again because the camera service may not have existed when onCreate ran. An
            // existing fragment is only looked up here and gets the service just below.
            createManualFocusFragment();

            checkMediaStreamerStatusFragment();

            showHideCameraControl();

            checkGeoserver();

            // The location and geoserver checks go through the service's controllers, so they run
            // only inside this branch.
            checkLocationService();

            // Hands the now-available camera service to fragments that were created before the
            // connection.
            if (cameraActionsFragment != null) {
                cameraActionsFragment.setCameraService(appMainService.getCameraService());
            }
            if (manualFocusControlFragment != null) {
                manualFocusControlFragment.setCameraService(appMainService.getCameraService());
            }

            // Video source changes arrive later through onVideoSourceAvailability.
            appMainService.getVideoFeedProvider().addVideoSrcAvailabilityListener(this);
        }

        // Subscribes whether or not a service is bound.
        payloadValueFragmentManager.subscribe();
    }

    /**
     * Video source, drone connection and vehicle model changes all rebuild the layout the same
     * way, since each can change which sources are available.
     */
    @Override
    public void onVideoSourceAvailability() {
        checkWhatWidgetsAvailable();
    }

    @Override
    protected void onDroneConnectionChanged() {
        checkWhatWidgetsAvailable();
    }

    private void onVehicleModelChange(VehicleModel vm) {
        checkWhatWidgetsAvailable();
    }

    /**
     * Delegates to the service's location controller; it dereferences appMainService, so only the
     * bound branch of onServiceConnectionChanged calls it.
     */
    private void checkLocationService() {
        appMainService.getLocationServiceController().checkerLocationService();
    }

    /**
     * Used by goToUserLocation before the maps are asked to center on the user.
     */
    private void initLocation() {
        appMainService.getLocationServiceController().initLocation();
    }

    /**
     * The geoserver is checked only when placemark photoshoot uploads are enabled in preferences.
     */
    private void checkGeoserver() {
        if (appPrefs.getGeoserverPlacemarkPhotoshoot()) {
            appMainService.getPlaceMarkUploadController().checkGeoserver();
        }
    }

    private void setUpKeyListeners() {
        // Returns early when the SDK has no key manager; otherwise it only logs and registers
        // nothing.
        if (DJISDKManager.getInstance().getKeyManager() == null) return;
        Timber.i("init... (IS_OPTICAL_ZOOM_SUPPORTED)");
    }

    protected void checkSimulatorNotification() {
        VehicleModel vm = this.getVehicleModel();

        // The notice is shown only when a vehicle model exists, its drone reports connectivity and
        // the vehicle is in simulator mode. In every other case the entry is removed, so a
        // disconnect clears it.
        if (vm != null && vm.droneInfo.hasConnectivity && vm.vehicleState.isSimulatorMode) {
            notificationManager.showOrUpdate(NOTIFICATION_SIMULATOR_ON
                    , new NotificationDesc.Builder()
                            .withType(NotificationType.INFO)
                            .withHeader(R.string.dji_shared_sys_msg_simulator_on)
                            .build());
        } else {
            notificationManager.remove(NOTIFICATION_SIMULATOR_ON);
        }
    }

    /**
     * Handles the local broadcasts listed in LOCAL_EVENT_FILTER while the activity is resumed.
     */
    private final BroadcastReceiver localEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored; switching on a null String would throw
            // NullPointerException.
            if (action == null) {
                return;
            }
            switch (action) {
                // Connection changes and simulator mode updates both re-run the simulator check,
                // so the notice follows either event.
                case "com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE":
                case "com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_UPDATED":
                    checkSimulatorNotification();
                    break;

                case "com.dalrevo.android.maps.mission.EVENT_MISSION_PROXY_UPDATE":
                    // A mission update cannot be shown when no map provider is selected, so the
                    // user gets a short toast instead.
                    if (mapPrefs.getMapProvider() == MapProviderType.NO_MAP) {
                        SafeToasts.showToast(DjiSharedMainActivity.this, "Can't show on map. Please select map provider", Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void configureZoomFragment() {
        synchronized (DjiSharedMainActivity.this) {
            // Runs the lookup on the UI thread. executePendingTransactions first applies queued
            // commits, so a zoom fragment committed earlier is found in its container rather than
            // added a second time.
            runOnUiThread(() -> {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.executePendingTransactions();
                Fragment zoomControlFragmentExisting = fragmentManager.findFragmentById(R.id.zoom_control_fragment_container);

                if (zoomControlFragmentExisting == null) {
                    zoomControlFragment = new ZoomControlFragment();
                    fragmentManager.beginTransaction().add(R.id.zoom_control_fragment_container, zoomControlFragment).commit();
                } else {
                    zoomControlFragment = (ZoomControlFragment) zoomControlFragmentExisting;
                }
            });
        }
    }

    /**
     * Click handler for the speaker control. With microphone permission already granted it shows
     * the speaker panel at once; otherwise it asks, and onRequestPermissionsResult shows the panel
     * on success.
     */
    public void onSpeakerClicked(View view) {
        //request permission for record audio for android >= 6.0
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission requests exist from API 23 (M); below that, permissions are
            // granted at install, so only a log line is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION_CODE);
            } else {
                Timber.d("Android SDK is less than 23 so runtime permissions are resolved without user intervention");
            }
        } else {
            findViewById(R.id.speaker_widget_panel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the audio request code is handled; other results go only to super.
        if (requestCode == REQUEST_AUDIO_PERMISSION_CODE) {
            // An empty result array, as when the request is interrupted, counts as denied and
            // shows the warning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.speaker_widget_panel).setVisibility(View.VISIBLE);
            } else {
                showNotGrantedRecordingAudioNotification();
            }
        }
    }

    private void showNotGrantedRecordingAudioNotification() {
        // Added under its own id; the user can close it and it closes by itself after ten seconds.
        notificationManager.add(NOTIFICATION_RECORD_AUDIO_NOT_GRANTED, new NotificationDesc.Builder()
                .withType(NotificationType.WARNING)
                .withHeader(R.string.dji_shared_record_audio_permission_not_granted)
                .closeAfter10Seconds()
                .withClosable(true)
                .build());
    }

    public void onIndicatorClicked(View view) {
        // Any popup already open is removed first. Example: tapping the battery wrapper clears the
        // center container and shows battery health there. A view id outside the three handled
        // groups throws.
        hideMiddlePopup();

        int viewId = view.getId();
        if (viewId == R.id.ind_ucsLogoImg || viewId == R.id.ind_ucsConnectionImg) {
            showMiddlePopup(ucsConnectionsFragment);
        } else if (viewId == R.id.ind_batLevelWrap) {
            showMiddlePopup(batteryHealthFragment);
        } else if (viewId == R.id.gps_view) {
            showMiddlePopup(gpsInformationFragment);
        } else {
            throw new RuntimeException("Unhandled switch ");
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling goes in priority order and each step consumes the press: hide the soft
        // keyboard, close the status panel, pop the fragment back stack (fullscreen fragments from
        // addFullScreenFragment), let the bottom actions close something open inside, and only
        // then the double-press exit.
        if (AndroidAppUtils.hideSoftKeyboard(this)) {
            return;
        }

        if (findViewById(R.id.statusPanel).getVisibility() == View.VISIBLE) {
            closeDjiStatuses();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (bottomExtraActionsFragment.haveClosableInside()) {
            bottomExtraActionsFragment.consumeBackPress();
        } else {
            // Example: a press at 10000 ms stores that time and shows the hint; a second press at
            // 11500 ms is 1500 ms later, under 2000, so the activity finishes. A second press at
            // 12500 ms would instead store the new time and show the hint again.
            long time = System.currentTimeMillis();

            if (time - backClickedAt < 2000) {
                this.finish();
            } else {
                backClickedAt = time;
                SafeToasts.showToast(this, getString(R.string.dji_shared_press_again_exit), Toast.LENGTH_SHORT);
            }
        }
    }

    private void checkCompatibleUgcs() {
        // The announcement shows while the preference is missing or true, so a fresh install sees
        // it. The dialog tag is the simple name of the runtime subclass.
        if (PrefsUtils.getBoolean(appPrefs.prefs,
                "PREF_SHOW_UGCS_ANNOUNCEMENT_KEY", true)) {
            if (ugcsCompatDialog == null) {
                ugcsCompatDialog = new UgcsCompatibilityDialog();
            }
            ugcsCompatDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
        }
    }

    @Override
    public void onCameraQuickSettingsClick() {
        // Also marks the camera settings button as active; hideMiddlePopup resets it when it
        // removes this popup.
        showMiddlePopup(cameraQuickSettingsFragment);
        if(cameraControlFragment != null) {
            cameraControlFragment.setSetSettingsBtnState(true);
        }
    }

    @Override
    public void onIsothermSettingsClick() {
        // Needs a bound service and an active camera. Thermal availability is a Boolean: only an
        // explicit false stops here, while null lets the popup open.
        if (appMainService == null) {
            return;
        }
        Camera activeCamera = appMainService.getCameraSettingsController().getCamera();
        Boolean thermalCameraAvailable = appMainService.getCameraSettingsController().thermalCameraAvailable();

        if (thermalCameraAvailable != null && !thermalCameraAvailable)
            return;

        if (activeCamera == null)
            return;

        showMiddlePopup(cameraIsothermSettingsFragment);
    }

    @Override
    public void onPayloadClick() {
        showMiddlePopup(payloadStateFragment);
    }

    public void showDjiStatuses() {
        findViewById(R.id.statusPanel).setVisibility(View.VISIBLE);
    }

    public void closeDjiStatuses() {
        findViewById(R.id.statusPanel).setVisibility(View.GONE);
    }

    public void showMiddlePopup(final Fragment mapTypeFragment) {
        final View popup = findViewById(R.id.center_popup_fragment_container);
        // replace rather than add keeps one fragment in the center container at a time, and
        // reordering lets the FragmentManager optimise the transaction. Any fragment can be
        // passed, as the indicator and settings callbacks do.
        getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.center_popup_fragment_container, mapTypeFragment)
                .commit();
        popup.setVisibility(View.VISIBLE);
        // Tapping the popup's own container closes it through hideMiddlePopup.
        popup.setOnClickListener(view -> DjiSharedMainActivity.this.hideMiddlePopup());
    }

    @Override
    public void addFullScreenFragment(Fragment fragment, String tag) {
        // Fullscreen overlays go on top and onto the back stack under the given tag, so the back
        // button pops them. commitAllowingStateLoss lets the commit happen even after state is
        // saved, at the cost of the change not being kept in a restore.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.full_screen_fragment_container, fragment)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    private void hideMiddlePopup() {
        final View popup = findViewById(R.id.center_popup_fragment_container);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // With no fragment in the center container, this only hides the container. The
        // quick-settings popup is recognised by its simple class name so the camera control's
        // settings button is reset.
        final Fragment fragment = fragmentManager.findFragmentById(R.id.center_popup_fragment_container);
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .remove(fragment)
                    .commit();
            if ("CameraQuickSettingsFragment".equals(fragment.getClass().getSimpleName())) {
                if (cameraControlFragment != null) {
                    cameraControlFragment.setSetSettingsBtnState(false);
                }
            }
        }
        popup.setOnTouchListener(null);
        popup.setVisibility(View.GONE);
    }

    @Override
    public void hidePopup() {
        // Lets child popups close themselves through the same path as the backdrop tap.
        hideMiddlePopup();
    }

    @Override
    public void removeDebugFragmentIfNeeded() {
        // Removes only a debug fragment this instance tracks; clearing the field lets
        // addDebudViewIfNeeded look up or create one next time.
        if (debugFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(debugFragment)
                    .commit();
            debugFragment = null;
        }
    }

    public void addDebudViewIfNeeded() {
        // Needs both the debug container in the current layout and the preference turned on;
        // find-or-add keeps one instance across recreation.
        if ((findViewById(R.id.debug_fragment_container) != null) && appPrefs.showDebugWindow()) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment debugFragmentExisting = fragmentManager.findFragmentById(R.id.debug_fragment_container);

            if (debugFragmentExisting == null) {
                debugFragment = new DebugFragment();
                fragmentManager.beginTransaction().add(R.id.debug_fragment_container, debugFragment).commit();
            } else {
                debugFragment = (DebugFragment) debugFragmentExisting;
            }
        }
    }

    protected void showGestureOverlayFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The gesture overlay follows the layout: with the container present the fragment is found
        // or added, and without it any tracked fragment is removed.
        if (findViewById(R.id.gesture_control_fragment_container) != null) {
            Fragment gestureControlFragmentExisting = fragmentManager.findFragmentById(R.id.gesture_control_fragment_container);

            if (gestureControlFragmentExisting == null) {
                gestureOverlayFragment = new GestureControlFragment();
                fragmentManager.beginTransaction()
                        .add(R.id.gesture_control_fragment_container
                                , gestureOverlayFragment)
                        .commit();
            } else {
                gestureOverlayFragment = (GestureControlFragment) gestureControlFragmentExisting;
            }

        } else if (gestureOverlayFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(gestureOverlayFragment)
                    .commit();
            gestureOverlayFragment = null;
        }
    }

    protected void showHideCameraControl() {
        // The camera control needs the service's camera service at creation, so nothing happens
        // until appMainService is set; the call from onCreate may only log, and
        // onServiceConnectionChanged calls again.
        if (appMainService != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (findViewById(R.id.camera_control_fragment_container) != null) {
                Fragment cameraControlFragmentExisting = fragmentManager.findFragmentById(R.id.camera_control_fragment_container);
                if (cameraControlFragmentExisting == null) {
                    cameraControlFragment = CameraControlFragment.newInstance(appMainService.getCameraService());
                    fragmentManager.beginTransaction()
                            .add(R.id.camera_control_fragment_container
                                    , cameraControlFragment).commit();
                } else {
                    cameraControlFragment = (CameraControlFragment) cameraControlFragmentExisting;
                }
            } else {
                Timber.w("No camera_control_fragment_container at CameraControl init!");
                if (cameraControlFragment != null) {
                    fragmentManager.beginTransaction()
                            .remove(cameraControlFragment)
                            .commit();
                    cameraControlFragment = null;
                }
            }
        } else {
            Timber.d("No appMainService at moment of CameraControl init!");
        }
    }

    private void checkMediaStreamerStatusFragment() {
        if (appMainService == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        MediaStreamerContainer mediaStreamerContainer = appMainService.getMediaStreamerContainer();

        // The status fragment is wanted only while the media streamer container reports an active
        // streamer; otherwise a tracked one is removed. Checked on resume and on service
        // connection.
        boolean needStatusFragment = mediaStreamerContainer != null
                && mediaStreamerContainer.getActiveMediaStreamer() != null;

        if (needStatusFragment) {
            Fragment mediaStreamerStatusFragmentExisting = fragmentManager.findFragmentById(R.id.media_streamer_client_control_fragment_container);

            if (mediaStreamerStatusFragmentExisting == null) {
                mediaStreamerStatusFragment = new MediaStreamerStatusFragment();
                fragmentManager.beginTransaction()
                        .add(R.id.media_streamer_client_control_fragment_container
                                , mediaStreamerStatusFragment).commit();
            } else {
                mediaStreamerStatusFragment = (MediaStreamerStatusFragment) mediaStreamerStatusFragmentExisting;
            }

        } else if (mediaStreamerStatusFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(mediaStreamerStatusFragment)
                    .commit();
            mediaStreamerStatusFragment = null;
        }

    }

    private void checkObstacleAvoidanceFragment() {
        // The obstacle avoidance display follows the radar chart preference, checked on each
        // resume.
        boolean radarChart = appPrefs.isRadarChart();

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (radarChart) {
            Fragment obstacleAvoidanceFragmentExisting = fragmentManager.findFragmentById(R.id.obstacle_avoidance_fragment_container);

            if (obstacleAvoidanceFragmentExisting == null) {
                obstacleAvoidanceFragment = new ObstacleAvoidanceFragment();
                fragmentManager.beginTransaction()
                        .add(R.id.obstacle_avoidance_fragment_container
                                , obstacleAvoidanceFragment).commit();
            } else {
                obstacleAvoidanceFragment = (ObstacleAvoidanceFragment) obstacleAvoidanceFragmentExisting;
            }

        } else if (obstacleAvoidanceFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(obstacleAvoidanceFragment)
                    .commit();
            obstacleAvoidanceFragment = null;
        }
    }

    private void createManualFocusFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment manualFocusFragmentExisting = fragmentManager.findFragmentById(R.id.manual_focus_control_fragment_container);
        // A new instance receives the camera service at once when bound, otherwise later from
        // onServiceConnectionChanged; a found instance gets it only there.
        if (manualFocusFragmentExisting == null) {
            manualFocusControlFragment = new ManualFocusControlFragment();
            if (appMainService != null) {
                manualFocusControlFragment.setCameraService(appMainService.getCameraService());
            }
            fragmentManager.beginTransaction()
                    .add(R.id.manual_focus_control_fragment_container
                            , manualFocusControlFragment).commit();

        } else {
            manualFocusControlFragment = (ManualFocusControlFragment) manualFocusFragmentExisting;
        }
    }

    //*******************************************************************
    //window sectors fragment management
    //*******************************************************************

    private void removeAllMiniFragments(FragmentManager fragmentManager) {
        // Clears every mini source before a new one is chosen; each helper does nothing when its
        // field is null.
        removeMapMini(fragmentManager);
        removeCameraMini(fragmentManager);
        removeFpvMini(fragmentManager);
    }

    private void removeMapMini(FragmentManager fragmentManager) {
        if (djiMapMiniFragment != null) {
            // commitAllowingStateLoss lets the layout change go through even if state has been
            // saved. Clearing the field makes the matching add helper create a fresh fragment next
            // time.
            fragmentManager.beginTransaction()
                    .remove(djiMapMiniFragment)
                    .commitAllowingStateLoss();

            djiMapMiniFragment = null;
        }
    }

    private void removeCameraMini(FragmentManager fragmentManager) {
        if (miniCameraFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(miniCameraFragment)
                    .commitAllowingStateLoss();

            miniCameraFragment = null;
        }
    }

    private void removeFpvMini(FragmentManager fragmentManager) {
        if (miniFpvFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(miniFpvFragment)
                    .commitAllowingStateLoss();

            miniFpvFragment = null;
        }
    }

    private void removeUnusedFullFragments(WidgetSrcType src, FragmentManager fragmentManager) {
        // Keeps only the fullscreen fragment that matches src. Example: src FPV removes the map
        // and camera fullscreen fragments but leaves an existing FPV one, so addFpvFull then sees
        // a non-null field and adds nothing.
        if (src != WidgetSrcType.MAP) {
            removeMapFull(fragmentManager);
        }
        if (src != WidgetSrcType.FPV) {
            removeFpvFull(fragmentManager);
        }
        if (src != WidgetSrcType.CAMERA) {
            removeCameraFull(fragmentManager);
        }
    }

    private void removeMapFull(FragmentManager fragmentManager) {
        if (djiMapFullScreenFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(djiMapFullScreenFragment)
                    .commitAllowingStateLoss();

            djiMapFullScreenFragment = null;
        }
    }

    private void removeFpvFull(FragmentManager fragmentManager) {
        if (fullscreenFpvFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fullscreenFpvFragment)
                    .commitAllowingStateLoss();

            fullscreenFpvFragment = null;
        }
    }

    private void removeCameraFull(FragmentManager fragmentManager) {
        if (fullscreenCameraFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fullscreenCameraFragment)
                    .commitAllowingStateLoss();

            fullscreenCameraFragment = null;
        }
    }

    private void removeExpandButton() {
        // These four helpers call miniWidgetContainerFragment directly, so it must have been found
        // in onCreate.
        miniWidgetContainerFragment.setExpandButtonVisibility(false);
    }

    private void addExpandButton() {
        miniWidgetContainerFragment.setExpandButtonVisibility(true);
    }

    private void removeMiniWidgetContainer() {
        miniWidgetContainerFragment.setContainerVisibility(false);
    }

    private void addMiniWidgetContainer() {
        miniWidgetContainerFragment.setContainerVisibility(true);
    }

    private void addCameraFull(FragmentManager fragmentManager) {
        // Camera and FPV fullscreen share one container; removeUnusedFullFragments has already
        // cleared the other. A new camera fragment is also handed to the rangefinder.
        if (fullscreenCameraFragment == null) {
            fullscreenCameraFragment = new DjiFullscreenCameraFragment();

            fragmentManager.beginTransaction()
                    .add(R.id.fpv_fullscreen_fragment_container
                            , fullscreenCameraFragment)
                    .commit();
            if (cameraRangefinderFragment!=null) {
                cameraRangefinderFragment.setFullscreenCameraFragment(fullscreenCameraFragment);
            }
        }
    }

    private void addFpvFull(FragmentManager fragmentManager) {
        if (fullscreenFpvFragment == null) {
            fullscreenFpvFragment = new DjiFullscreenFpvFragment();

            fragmentManager.beginTransaction()
                    .add(R.id.fpv_fullscreen_fragment_container
                            , fullscreenFpvFragment)
                    .commit();
        }
    }

    private void addMapFull(FragmentManager fragmentManager) {
        // The fullscreen map has its own container, separate from the camera and FPV one.
        if (djiMapFullScreenFragment == null) {
            djiMapFullScreenFragment = new DjiMapFullScreenFragment();

            fragmentManager.beginTransaction()
                    .add(R.id.map_fullscreen_fragment_container
                            , djiMapFullScreenFragment)
                    .commit();
        }
    }

    private void addCameraMini(FragmentManager fragmentManager) {
        if (miniCameraFragment == null) {
            // Labels the mini camera with the main camera's display name, or null when there is no
            // main camera; it reads appMainService directly.
            Camera mainCamera = appMainService.getCameraService().getMainCamera();
            miniCameraFragment = DjiMiniCameraFragment.newInstance(mainCamera != null ? mainCamera.getDisplayName() : null);
            // Mini fragments are placed by the container fragment rather than by a transaction
            // here.
            miniWidgetContainerFragment.setMiniWidgetFragment(miniCameraFragment, fragmentManager);
        }
    }

    private void addFpvMini(FragmentManager fragmentManager) {
        if (miniFpvFragment == null) {
            miniFpvFragment = new DjiMiniFpvFragment();

            miniWidgetContainerFragment.setMiniWidgetFragment(miniFpvFragment, fragmentManager);
        }
    }

    private void addMapMini(FragmentManager fragmentManager) {
        if (djiMapMiniFragment == null) {
            djiMapMiniFragment = new DjiMapMiniFragment();
            miniWidgetContainerFragment.setMiniWidgetFragment(djiMapMiniFragment, fragmentManager);
        }
    }

    private void checkWhatWidgetsAvailable() {
        // The map is available whenever a provider other than NO_MAP is chosen. Drone and FPV need
        // a vehicle model, and both are also masked by the preview preference.
        boolean mapAvail = mapPrefs.getMapProvider() != MapProviderType.NO_MAP;
        boolean droneAvail = false;
        boolean fpvAvail = false;
        WidgetModel.WidgetsConfig initialConfig = null;

        if (getVehicleModel() != null) {
            droneAvail = true;
            // The saved layout is read only when a vehicle model exists; without one initConfig
            // stays null and the defaults from init are kept.
            initialConfig = appPrefs.getWidgetsConfig();

            if (appMainService.getVideoFeedProvider() != null) {
                fpvAvail = appMainService.getVideoFeedProvider().isFpvAvailable();
            }
        }

        boolean showPreview = appPrefs.isShowPreview();

        // Non-short-circuit & on booleans gives the same result as && here. Example: vehicle
        // present, FPV available, preview off gives init(mapAvail, false, false), so neither drone
        // camera nor FPV is offered.
        widgetModel.init(mapAvail, droneAvail & showPreview, fpvAvail & showPreview);
        if (initialConfig != null) {
            // The saved layout is restored only if both its fullscreen and mini sources are still
            // available. Example: a saved fullscreen CAMERA with preview off fails the check and
            // the defaults stay.
            if (widgetModel.isSourceAvailable(initialConfig.fullscreenSrc) && widgetModel.isSourceAvailable(initialConfig.miniSrc)) {
                widgetModel.setConfig(initialConfig);
            }
        }
        // false: this pass does not write the layout back to preferences.
        notifyWidgetModelUpdate(false);
    }

    @Override
    public void notifyWidgetModelUpdate(boolean saveConfig) {
        WidgetModel model = widgetModel;

        // With saveConfig true, the model's current layout is persisted before it is applied.
        if (saveConfig) {
            appPrefs.setWidgetsConfig(model.getConfig());
        }

        // Values are read into finals on the calling thread so the posted runnable applies this
        // exact state.
        final WidgetConfigType configType = model.getWidgetConfigType();
        final WidgetSrcType full = model.getFullscreenSrc();
        final WidgetSrcType mini = model.getMiniSrc();

        final int sourceCount = model.getSourcesCount();

        runOnUiThread(() -> notifyWidgetModelUpdateSync(configType, full, mini, sourceCount));
    }

    public void notifyWidgetModelUpdateSync(WidgetConfigType configType, WidgetSrcType full, WidgetSrcType mini, int sourceCount) {
        // The swap button appears only with at least three sources. Example: a count of 2 hides
        // it, 3 shows it.
        boolean showSwap = sourceCount >= 3;

        miniWidgetContainerFragment.setSwapBtnShown(showSwap);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The swap button is updated first, but fragment changes are skipped once state is saved,
        // since normal commits would then throw; the checkWhatWidgetsAvailable call in onResume
        // lays the widgets out again.
        if (fragmentManager.isStateSaved()) {
            return;
        }

        Timber.i("WidgetConfigType changed: %s", configType.name());
        Timber.i("Full screen - %s", full.name());
        Timber.i("Mini screen - %s", mini.name());

        // With nothing to show, the map and FPV fragments in both areas are removed and the expand
        // button and mini container are hidden.
        if (configType == WidgetConfigType.NONE) {
            removeMapMini(fragmentManager);
            removeFpvMini(fragmentManager);

            removeMapFull(fragmentManager);
            removeFpvFull(fragmentManager);

            removeExpandButton();

            removeMiniWidgetContainer();
            return;
        }

        // Stale fullscreen fragments and all mini fragments go first; executing those removals
        // before the adds below means new fragments go into containers that are already cleared.
        removeUnusedFullFragments(full, fragmentManager);
        removeAllMiniFragments(fragmentManager);

        fragmentManager.executePendingTransactions();

        initFullscreenFragment(full, fragmentManager);

        // The mini area is set up after the fullscreen one and runs its own pending transactions
        // before placing a mini fragment.
        initMiniScreenFragment(configType, mini, fragmentManager);
    }

    //*******************************************************************
    //fragments creation methods
    //*******************************************************************

    private void initFullscreenFragment(WidgetSrcType full, FragmentManager fragmentManager) {
        // Adds the fragment for the chosen fullscreen source; NO_SRC leaves the area empty, and
        // any other value goes to AppUtils.unhandledSwitch.
        switch (full) {
            case NO_SRC:
                break;
            case MAP:
                addMapFull(fragmentManager);
                break;
            case FPV:
                addFpvFull(fragmentManager);
                break;
            case CAMERA:
                addCameraFull(fragmentManager);
                break;
            default:
                AppUtils.unhandledSwitch(full.name());
        }

        // Map actions are visible only over a fullscreen map.
        if (full != WidgetSrcType.MAP) {
            fragmentManager.beginTransaction().hide(mapActionsFragment).commit();
        } else {
            fragmentManager.beginTransaction().show(mapActionsFragment).commit();
        }

        // The camera actions and rangefinder are visible only over a fullscreen camera; FPV, map
        // and NO_SRC hide them.
        if (full != WidgetSrcType.CAMERA) {
            fragmentManager.beginTransaction().hide(cameraActionsFragment).commit();
            fragmentManager.beginTransaction().hide(cameraRangefinderFragment).commit();
        } else {
            fragmentManager.beginTransaction().show(cameraActionsFragment).commit();
            fragmentManager.beginTransaction().show(cameraRangefinderFragment).commit();
        }
    }

    private void initMiniScreenFragment(WidgetConfigType configType, WidgetSrcType mini, FragmentManager fragmentManager) {
        // FULLSCREEN_ONLY hides both the mini container and the expand button;
        // FULLSCREEN_AND_MINI_FOLDED hides the container but offers the expand button;
        // FULLSCREEN_AND_MINI shows the container and fills it.
        switch (configType) {
            case FULLSCREEN_ONLY:
                removeExpandButton();
                removeMiniWidgetContainer();
                break;

            case FULLSCREEN_AND_MINI_FOLDED:
                removeMiniWidgetContainer();
                addExpandButton();
                break;

            case FULLSCREEN_AND_MINI:
                removeExpandButton();
                addMiniWidgetContainer();
                // Applies the container's visibility change before a mini fragment is placed in
                // it.
                fragmentManager.executePendingTransactions();
                // All mini fragments were removed just before, so each add helper here creates a
                // new instance.
                switch (mini) {
                    case NO_SRC:
                        break;
                    case MAP:
                        addMapMini(fragmentManager);
                        break;
                    case FPV:
                        addFpvMini(fragmentManager);
                        break;
                    case CAMERA:
                        addCameraMini(fragmentManager);
                        break;
                    default:
                        AppUtils.unhandledSwitch(mini.name());
                }
                break;

            default:
                AppUtils.unhandledSwitch(configType.name());
        }
    }

    //*******************************************************************
    // maps fragments callbacks
    //*******************************************************************

    @Override
    public void showMapTypeFragment() {
        // Opens the type picker for the current provider; any provider outside the three handled,
        // such as NO_MAP, throws.
        MapProviderType providerType = mapPrefs.getMapProvider();

        switch (providerType) {
            case GOOGLE_MAP:
                showMiddlePopup(googleMapTypeFragment);
                break;
            case GEOSERVER_MAP:
                showMiddlePopup(geoserverMapTypeFragment);
                break;
            case MAPBOX_MAP:
                showMiddlePopup(mapboxMapTypeFragment);
                break;
            default:
                throw new RuntimeException("Unhandled switch ");
        }

    }

    @Override
    public void setGoogleMapType(final GoogleMapPrefs.GoogleMapType type) {
        // Persists the choice before refreshing, so each added map fragment can read the new type
        // when updateMapType runs.
        new GoogleMapPrefs(getApplicationContext()).setMapType(type);

        // Both map fragments are refreshed when present and added, because the map may be in
        // either area.
        if (djiMapMiniFragment != null && djiMapMiniFragment.isAdded()) {
            djiMapMiniFragment.updateMapType();
        }

        if (djiMapFullScreenFragment != null && djiMapFullScreenFragment.isAdded()) {
            djiMapFullScreenFragment.updateMapType();
        }

    }

    @Override
    public void setMapboxMapType(final MapboxPrefs.MapboxMapType type) {
        // Same persist-then-refresh order as the Google map type.
        new MapboxPrefs(getApplicationContext()).setMapType(type);

        if (djiMapMiniFragment != null && djiMapMiniFragment.isAdded()) {
            djiMapMiniFragment.updateMapType();
        }

        if (djiMapFullScreenFragment != null && djiMapFullScreenFragment.isAdded()) {
            djiMapFullScreenFragment.updateMapType();
        }

    }

    @Override
    public void setGeoserverMapType(OverlaySourceDao overlay) {
        // Stores the overlay's name and access, then refreshes the added map fragments.
        MapPrefs.getInstance(getApplicationContext())
                .setGeoserverOverlay(overlay.name, overlay.access);

        if (this.djiMapMiniFragment != null && this.djiMapMiniFragment.isAdded()) {
            djiMapMiniFragment.updateMapType();
        }

        if (this.djiMapFullScreenFragment != null && this.djiMapFullScreenFragment.isAdded()) {
            djiMapFullScreenFragment.updateMapType();
        }

    }

    @Override
    public void goToUserLocation() {
        // Location is initialised through the service before the maps are asked to center on the
        // user.
        initLocation();

        if (djiMapMiniFragment != null && djiMapMiniFragment.isAdded()) {
            djiMapMiniFragment.goToMyLocation();
        }

        if (djiMapFullScreenFragment != null && djiMapFullScreenFragment.isAdded()) {
            djiMapFullScreenFragment.goToMyLocation();
        }
    }

    @Override
    public void goToDroneLocation() {
        // This and the navigation helpers below forward to both map fragments, skipping any that
        // is null or not added, so a call made while no map is shown does nothing.
        if (djiMapMiniFragment != null && djiMapMiniFragment.isAdded()) {
            djiMapMiniFragment.goToDroneLocation();
        }
        if (djiMapFullScreenFragment != null && djiMapFullScreenFragment.isAdded()) {
            djiMapFullScreenFragment.goToDroneLocation();
        }
    }

    @Override
    public void goToRouteLocation() {
        if (djiMapMiniFragment != null && djiMapMiniFragment.isAdded()) {
            djiMapMiniFragment.zoomToFit();
        }
        if (djiMapFullScreenFragment != null && djiMapFullScreenFragment.isAdded()) {
            djiMapFullScreenFragment.zoomToFit();
        }
    }

    @Override
    public void updateBearing(float bearing) {
        // The bearing is passed unchanged to each added map fragment.
        if (djiMapMiniFragment != null && djiMapMiniFragment.isAdded()) {
            djiMapMiniFragment.updateBearing(bearing);
        }
        if (djiMapFullScreenFragment != null && djiMapFullScreenFragment.isAdded()) {
            djiMapFullScreenFragment.updateBearing(bearing);
        }
    }

    //*******************************************************************
    //fragments callbacks
    //*******************************************************************

    @Override
    public void showStatuses() {
        showDjiStatuses();
    }

    @Override
    public void onPopupShown() {
        // While a bottom popup is open, a tap on the bottom actions container closes it.
        findViewById(R.id.bottom_extra_actions_fragment_container).setOnClickListener(view -> bottomExtraActionsFragment.closePopup());
    }

    @Override
    public void onPopUpClosed() {
        View popupFragment = findViewById(R.id.bottom_extra_actions_fragment_container);
        // Removing the listener is not enough, because setOnClickListener also made the view
        // clickable; clickable is cleared so taps pass through again.
        popupFragment.setOnClickListener(null);
        popupFragment.setClickable(false);
    }


    @Override
    public void stopActiveTrack() {
        // Active-track calls delegate to the fragment set up in onCreate.
        activeTrackFragment.stop();
    }

    @Override
    public boolean isActiveTrackActivated() {
        return activeTrackFragment.isActivated();
    }

    @Override
    public void setListenerAndActivateFor(ActiveTrackFragment.ActiveTrackStateListener listener, VehicleType selectedVehicleType) {
        // The listener is set before activation so it is in place once activation starts.
        activeTrackFragment.setListener(listener);
        activeTrackFragment.activateForDrone(selectedVehicleType);
    }

    @Override
    public void goToLocation(LatLong latLong) {
        // Both overloads forward to the added map fragments; the zoom form passes the Float
        // through unchanged, null included.
        if (djiMapMiniFragment != null && djiMapMiniFragment.isAdded()) {
            djiMapMiniFragment.goToLocation(latLong);
        }
        if (djiMapFullScreenFragment != null && djiMapFullScreenFragment.isAdded()) {
            djiMapFullScreenFragment.goToLocation(latLong);
        }
    }

    @Override
    public void goToLocation(LatLong latLong, Float zoom) {
        if (djiMapMiniFragment != null && djiMapMiniFragment.isAdded()) {
            djiMapMiniFragment.goToLocation(latLong, zoom);
        }
        if (djiMapFullScreenFragment != null && djiMapFullScreenFragment.isAdded()) {
            djiMapFullScreenFragment.goToLocation(latLong, zoom);
        }
    }

    @Override
    public void lockMapPosition(boolean locked) {
        // Locks or unlocks the position of each added map fragment.
        if (djiMapMiniFragment != null && djiMapMiniFragment.isAdded()) {
            djiMapMiniFragment.lockMapPosition(locked);
        }
        if (djiMapFullScreenFragment != null && djiMapFullScreenFragment.isAdded()) {
            djiMapFullScreenFragment.lockMapPosition(locked);
        }
    }

    @Override
    public void startSettingsActivity() {
        // Launches the settings screen chosen by the subclass.
        startActivity(new Intent(this, getSettingsActivityClazz()));
    }

    /**
     * Each concrete activity names its own settings activity class.
     */
    public abstract Class<?> getSettingsActivityClazz();

    @Override
    public boolean isSetDirectPitchEnabled() {
        // Always reports direct pitch as enabled to the callers of this interface method.
        return true;
    }
}
