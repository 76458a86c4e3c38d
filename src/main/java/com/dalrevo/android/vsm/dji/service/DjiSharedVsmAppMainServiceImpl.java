/*
 * Android service shared by the drone app variants that builds the app's long-lived components,
 * wires them to each other and to the DJI SDK, and serves them through getters. initialize creates
 * camera, prefs, SSDP listener, UCS connector, video streamers and DroneBridge in a fixed order,
 * because each later constructor takes objects made earlier, then schedules the connector start on
 * WORKER three seconds later. initMe registers with the SDK; its callback pushes product and
 * component events into the nested ProductConnector, which tracks the connected product, and
 * onRegistered publishes the permission result by local broadcast and, on success, starts
 * connecting to the product. Broadcasts received through the base class feed the UCS connector and
 * the mission controller, and most getters delegate to droneBridge.
 */
package com.dalrevo.android.vsm.dji.service;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.autofill.AutofillManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.connector.client.HciProtocolVersion;
import com.dalrevo.android.connector.vsm.PlaceMarkUploadController;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.domain.LidarService;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MediaStreamerContainerImpl;
import com.dalrevo.android.mstreamer.activities.MstreamerPrefs;
import com.dalrevo.android.mstreamer.rtsp.RtspClientWithPrefs;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.shared.utils.log.ToTimberLogger;
import com.dalrevo.android.vsm.abstraction.accessory.BeaconController;
import com.dalrevo.android.vsm.dji.DjiSharedApp;
import com.dalrevo.android.vsm.dji.adapters.DJISDKManager;
import com.dalrevo.android.vsm.dji.authentification.AuthCredential;
import com.dalrevo.android.vsm.dji.authentification.AuthCredentialImpl;
import com.dalrevo.android.vsm.dji.authentification.Authentication;
import com.dalrevo.android.vsm.dji.authentification.GoogleSmartLockAuthCredential;
import com.dalrevo.android.vsm.dji.camera.DjiCameraService;
import com.dalrevo.android.vsm.dji.diagnostics.CrashlyticsKeysCollector;
import com.dalrevo.android.vsm.dji.diagnostics.MainCameraObserver;
import com.dalrevo.android.vsm.dji.drone.DjiLidarService;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.dalrevo.android.vsm.dji.drone.DroneBridgeImpl;
import com.dalrevo.android.vsm.dji.drone.PermissionCheckResult;
import com.dalrevo.android.vsm.dji.drone.controller.CameraSettingsControllerDjiImpl;
import com.dalrevo.android.vsm.dji.drone.controller.RTKController;
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.ObstacleDetectionController;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionPathSourceProvider;
import com.dalrevo.android.vsm.dji.facade.DJIErrorKt;
import com.dalrevo.android.vsm.dji.facade.DjiProductEvents;
import com.dalrevo.android.vsm.dji.facade.DjiSdkState;
import com.dalrevo.android.vsm.dji.geoserver.PlacemarkPollController;
import com.dalrevo.android.vsm.dji.geoserver.PlacemarkUploaderControllerImpl;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.dji.mission.MissionRepositoryController;
import com.dalrevo.android.vsm.dji.mission.MissionRepositoryControllerImpl;
import com.dalrevo.android.vsm.dji.service.callback.LoadProgressCallback;
import com.dalrevo.android.vsm.dji.service.video.rtmp.RtmpClientWithPrefs;
import com.dalrevo.android.vsm.dji.service.video.videoserver.UgcsVideoserverSSDPAdapter;
import com.dalrevo.android.vsm.dji.service.video.videoserver.VideoserverClientWithPrefs;
import com.dalrevo.android.vsm.dji.ucs.UcsConnectorImpl;
import com.dalrevo.android.vsm.dji.ucs.client.UcsClientController;
import com.dalrevo.android.vsm.dji.ucs.client.UcsClientControllerImpl;
import com.dalrevo.android.vsm.dji.ucs.client.UcsServerSSDPAdapter;
import com.dalrevo.android.vsm.dji.ucs.ssdp.SsdpListenerImpl;
import com.dalrevo.android.vsm.dji.utils.DjiIframeProvider;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.drone.CameraController;
import com.dalrevo.android.vsm.drone.CameraZoomController;
import com.dalrevo.android.vsm.drone.DroneMissionController;
import com.dalrevo.android.vsm.drone.FailsafeController;
import com.dalrevo.android.vsm.drone.GimbalController;
import com.dalrevo.android.vsm.drone.JoystickController;
import com.dalrevo.android.vsm.drone.MoveController;
import com.dalrevo.android.vsm.drone.SimulatorController;
import com.dalrevo.android.vsm.services.VsmAppMainServiceBase;
import com.dalrevo.android.vsm.ucs.ssdp.DjiSsdpListener;
import com.dalrevo.common.events.Event;
import com.dalrevo.common.events.EventWithArgs;
import com.dalrevo.mstreamer.utils.IframeProvider;
import com.dalrevo.mstreamer.utils.VideoFeedProvider;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.midware.data.manager.P3.ServiceManager;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKInitEvent;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import timber.log.Timber;

public abstract class DjiSharedVsmAppMainServiceImpl extends VsmAppMainServiceBase implements DjiVsmAppMainService {
    /**
     * Key passed to showOrUpdate for the please-connect notice built in onRegistered.
     */
    private static final String NOTIFICATION_CONNECT_DRONE = "NOTIFICATION_CONNECT_DRONE";

    /**
     * Standard Android connectivity action; the receiver's switch matches it to restart the UCS
     * connector.
     */
    private static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    protected DroneBridge droneBridge;

    private MediaStreamerContainer mediaStreamerContainer;
    private VideoFeedProvider videoFeedProvider;
    private AuthCredential authCredential;
    private PermissionCheckResult permissionCheckResult = null;
    private Authentication authentication;
    private UcsClientController ucsClientController;

    /**
     * Created together with the service; onRegistered calls markRegistered on it only after a
     * successful SDK registration.
     */
    private final DjiSdkState.Emitter djiSdkStateEmitter = DjiSdkState.INSTANCE.initialize();

    /**
     * One instance shared by DjiCameraService, DroneBridgeImpl and the SDK callback in initMe: the
     * callback raises its events and the other two consume them.
     */
    private final ProductConnector djiProductConnector = new ProductConnector();

    /**
     * Id handed to the base updateForegroundNotification on every refresh, so each refresh targets
     * the same foreground notification.
     */
    private static final int FOREGROUND_ID = 658;

    /**
     * Static, so every instance of this class passes the same minimum version (1, 1) to
     * UcsClientControllerImpl.
     */
    static HciProtocolVersion minimumProtocolVersion = new HciProtocolVersion(1, 1);

    protected DjiVsmPrefs vsmPrefs;
    protected OriginLocationService originLocationService;
    protected VsmToUcsConnector ucsConnector;
    protected SsdpListenerImpl ssdpListener;

    private LocationServiceController locationServiceController;
    private PlaceMarkUploadController placeMarkUploadController;
    private LastKnownLocationCollector lastKnownLocationCollector;
    private CameraService cameraService;

    private MissionRepositoryController missionRepositoryController;

    /**
     * Every action added here reaches the receiver from createBroadcastReceiver, which forwards
     * all of them to the connector and the mission controller but handles only three in its own
     * switch.
     */
    @Override
    protected void addFilterActions(IntentFilter intentFilter) {
        intentFilter.addAction("com.dalrevo.android.model.vehicle.event.HOME_POSITION_UPDATED");
        intentFilter.addAction("com.dalrevo.android.model.vehicle.event.TAKEOFF_POSITION_UPDATED");
        intentFilter.addAction("com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_UPDATED");
        intentFilter.addAction("com.dalrevo.android.model.vehicle.event.SIMULATOR_MODE_ON");
        intentFilter.addAction("com.dalrevo.android.vsm.utils.action.EVENT_PREFS_SSDP_UPDATED");
        intentFilter.addAction(CONNECTIVITY_CHANGE);
        intentFilter.addAction("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE");
        intentFilter.addAction("com.dalrevo.android.vsm.utils.action.EVENT_IMPORTANT_MSG");
        intentFilter.addAction("com.dalrevo.android.model.vehicle.event.CONTROL_MODE_AND_AVAILABLE_COMMANDS_UPDATED");
        intentFilter.addAction("com.dalrevo.android.model.vehicle.event.VISION_DETECTOR_SENSOR");
        intentFilter.addAction("com.dalrevo.android.model.vehicle.event.MOTOR_TURNED_ON");
    }

    /**
     * Precondition: initialize must already have set ucsConnector and droneBridge, otherwise this
     * throws IllegalStateException instead of returning a receiver.
     */
    @Override
    protected BroadcastReceiver createBroadcastReceiver() {
        if (ucsConnector == null || droneBridge == null) {
            throw new IllegalStateException("The createBroadcastReceiver method is called for the object that isn't initialized yet.");
        }
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Every intent, even one with a null action, is forwarded to the connector and the
                // mission controller before the action switch runs.
                ucsConnector.onBroadcastReceive(intent);

                DroneMissionController droneMissionController = droneBridge.getDroneMissionController();
                // droneBridge can return a null mission controller, so forwarding is skipped in
                // that case rather than failing.
                if (droneMissionController != null) {
                    droneMissionController.onBroadcastReceive(intent);
                }

                // A null action has already been forwarded above; it only skips the switch, which
                // could not match it.
                if (action == null) {
                    return;
                }
                switch (action) {
                    case CONNECTIVITY_CHANGE:
                        // Both the SSDP side and the direct link are stopped first; failures are
                        // only printed, so the restart below still runs.
                        try {
                            ucsConnector.stop();
                            ucsConnector.stopDirect();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // After restarting, the direct and Bluetooth settings are applied again;
                        // if start throws IOException, that step is skipped until the next
                        // trigger.
                        try {
                            ucsConnector.start();

                            onDirectConnectionConfigChanged();
                            onBluetoothConnectionConfigChanged();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE":
                        onDroneConnectionChanged();
                        break;

                    case "com.dalrevo.android.vsm.utils.action.EVENT_PREFS_SSDP_UPDATED":
                        try {
                            // Applies the current SSDP preference: true starts the connector,
                            // false stops it, and any exception is logged without stopping the
                            // receiver.
                            if (vsmPrefs.isUseSsdp()) {
                                ucsConnector.start();
                            } else {
                                ucsConnector.stop();
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Build order matters: a constructor that takes a field must run after that field is assigned,
     * and the ucsConnector start is deferred to a scheduled task at the end.
     */
    @Override
    public void initialize() {
        Timber.i("DjiVsmAppMainServiceImpl->initialize");
        missionProxy.configureMissionPathSourceProvider(new DjiMissionPathSourceProvider());

        Context context = getApplicationContext();
        elevationService.getMigrationElevationService().migrateElevationSourceMetadata();

        // Created first, because UcsConnectorImpl and DroneBridgeImpl both take it, and
        // MainCameraObserver watches it from now on.
        cameraService = new DjiCameraService(djiProductConnector, context);
        MainCameraObserver.INSTANCE.start(cameraService);

        originLocationService = new OriginLocationServiceImpl(context);
        vsmPrefs = new DjiVsmPrefs(context);
        Logger logger = new ToTimberLogger();
        IframeProvider iframeProvider = new DjiIframeProvider(getApplicationContext());

        Handler handler = new Handler(Looper.getMainLooper());

        // Reads the field each time get is called rather than capturing a value, because
        // ssdpListener is built before ucsConnector is assigned a few lines below.
        Provider<VsmToUcsConnector> ucsConnectorProvider = () -> ucsConnector;
        ssdpListener = new SsdpListenerImpl(getVehicleModelContainer(), this, vsmPrefs, ucsConnectorProvider, null, handler);
        PeerInfo androidVsmVersion = getAndroidVsmVersion();
        // From here on ucsConnector is set, which newMediaStreamerContainerImpl, the provider
        // above and updateForegroundNotification all rely on.
        ucsConnector = new UcsConnectorImpl(context, vehicleModelContainer, vsmPrefs, ssdpListener, androidVsmVersion, cameraService);

        MstreamerPrefs mstreamerPrefs = new MstreamerPrefs(context);

        videoFeedProvider = new DjiVideoFeedProvider(vehicleModelContainer, mstreamerPrefs);

        // The cast fails with ClassCastException if the application is not a DjiSharedApp; the
        // factory also reads ssdpListener and ucsConnector, so it must run after both are set.
        mediaStreamerContainer = newMediaStreamerContainerImpl(logger, videoFeedProvider, iframeProvider, mstreamerPrefs, ((DjiSharedApp) getApplication()).getNotificationManager());

        // Takes nearly every component built so far; any component that needs droneBridge, such as
        // the lidar service and location controller, is created only after this line.
        droneBridge = new DroneBridgeImpl(context, djiProductConnector, ucsConnector, mediaStreamerContainer,
                vehicleModelContainer, vsmPrefs, ((DjiSharedApp) getApplication()).getNotificationManager(), missionProxy, null, elevationService, originLocationService, cameraService);

        CrashlyticsKeysCollector.start(droneBridge);

        LidarService.initialize(new DjiLidarService(droneBridge));

        TelemetryService.INSTANCE.initialize(cameraService, vehicleModelContainer);
        lastKnownLocationCollector = LastKnownLocationCollector.INSTANCE.initialize(vehicleModelContainer);

        // The factory is protected and a subclass override may return null, so init is called only
        // on a real container.
        if (mediaStreamerContainer != null) {
            mediaStreamerContainer.init();
        }

        LocalBroadcastManager localBroadcastManager = getBroadcastManager();

        // The same main-looper handler is passed for both handler arguments.
        authentication = new Authentication(localBroadcastManager, handler, handler);
        authentication.init();

        // Credential choice: without Play services, AuthCredentialImpl; with Play services on API
        // 28 or later, GoogleSmartLockAuthCredential only if the selected autofill service belongs
        // to the Play services package; below API 28, always GoogleSmartLockAuthCredential.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {
            authCredential = new AuthCredentialImpl(context);
        } else {
            // Android 9 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                AutofillManager mAutofillManager = context.getSystemService(AutofillManager.class);
                // No autofill service component means nothing to match, so the plain credential is
                // used; e.g. autofill off on API 29 gives AuthCredentialImpl.
                if (mAutofillManager != null && mAutofillManager.getAutofillServiceComponentName() != null) {
                    String mPackageName = mAutofillManager.getAutofillServiceComponentName().getPackageName();
                    if (mPackageName.equals("com.google.android.gms")) {
                        authCredential = new GoogleSmartLockAuthCredential(context);
                    } else {
                        authCredential = new AuthCredentialImpl(context);
                    }
                } else {
                    authCredential = new AuthCredentialImpl(context);
                }
            } else { // Android 8.1 and below
                authCredential = new GoogleSmartLockAuthCredential(context);
            }
        }

        // Safe to call only now, since in debug builds it reads the connector id from
        // ucsConnector.
        updateForegroundNotification();

        // Not run here; it is scheduled on WORKER below, so the connector start and config reapply
        // happen off this call.
        Runnable initUcsConnector = () -> {
            try {
                ucsConnector.start();

                onDirectConnectionConfigChanged();
                onBluetoothConnectionConfigChanged();

            } catch (IOException e) {
                Timber.e(e, "ucsConnector.init failed");
            }
        };
        final PlacemarkPollController placemarkPollController = new PlacemarkPollController(vsmPrefs, ucsConnector);
        placeMarkUploadController = new PlacemarkUploaderControllerImpl(
                context, vehicleModelContainer, ucsConnector, placemarkPollController, missionProxy, droneBridge);

        locationServiceController = new LocationServiceController(context, droneBridge);

        // Dedicated looper for the UCS server SSDP adapter, so its handler work runs off the main
        // thread.
        HandlerThread handlerThread = new HandlerThread("ucsserverclient.service.thread");
        handlerThread.start();

        final Handler ucsClientHandler = new Handler(handlerThread.getLooper());
        UcsServerSSDPAdapter ucsServerSSDPAdapter = new UcsServerSSDPAdapter(ucsClientHandler, logger, ssdpListener, ucsConnector);

        ucsClientController = new UcsClientControllerImpl(context, ucsServerSSDPAdapter, minimumProtocolVersion, ucsConnector, authCredential, elevationService);

        missionRepositoryController = new MissionRepositoryControllerImpl(missionProxy, elevationService);

        // Delayed three seconds after initialize; until it runs, the connector is built but not
        // started.
        WORKER.schedule(initUcsConnector, 3, TimeUnit.SECONDS);

        // Routes aircraft connect and disconnect from droneBridge to the UCS connector; onDestroy
        // removes these handlers.
        droneBridge.getAircraftConnectedEvent().plusAssign(this::onAircraftConnected);
        droneBridge.getAircraftDisconnectedEvent().plusAssign(this::onAircraftDisconnected);
    }

    /**
     * Hands the connector both the domain aircraft from the event and droneBridge's command
     * handler.
     */
    private void onAircraftConnected(DroneBridge.AircraftConnectedEventArgs args) {
        ucsConnector.onDroneConnected(args.domainAircraft, droneBridge.getCommandHandler());
    }

    private void onAircraftDisconnected() {
        ucsConnector.onDroneDisconnected();
    }

    /**
     * Set once the start activity has been launched.
     */
    boolean initWasLaunched = false;

    @Override
    public void onStartActivityLaunch() {
        initWasLaunched = true;
    }

    /**
     * droneBridge is always told about the accessory; the return value is true only while
     * onStartActivityLaunch has not yet been called.
     */
    @Override
    public boolean onUsbAccessoryAttachedActivityLaunch() {
        droneBridge.onUsbAccessoryAttached();
        return !initWasLaunched;
    }

    /**
     * Starts its own video HandlerThread and registers a video SSDP adapter on ssdpListener so its
     * messages reach the adapter; the returned container overrides three streamer factories.
     */
    protected MediaStreamerContainer newMediaStreamerContainerImpl(Logger logger, VideoFeedProvider videoFeedProvider, IframeProvider iframeProvider, MstreamerPrefs mstreamerPrefs, NotificationManager notificationManager) {
        HandlerThread handlerThread = new HandlerThread("ugcsvideo.service.thread");
        handlerThread.start();

        final Handler videoServerClientHandler = new Handler(handlerThread.getLooper());

        final UgcsVideoserverSSDPAdapter ugcsVideoserverSSDPAdapter = new UgcsVideoserverSSDPAdapter(videoServerClientHandler, logger, ssdpListener, ucsConnector);
        ssdpListener.addAdditionalSsdpMessageListener(ugcsVideoserverSSDPAdapter);

        return new MediaStreamerContainerImpl(logger, videoFeedProvider, iframeProvider, mstreamerPrefs, getVehicleModelContainer(), notificationManager) {
            @Override
            public MediaStreamer createRtspClientMediaStreamer(Logger logger, VideoFeedProvider videoFeedProvider, IframeProvider iframeProvider) {
                // Inside the anonymous class, this is the container, so service members are
                // reached through the qualified outer this.
                return new RtspClientWithPrefs(DjiSharedVsmAppMainServiceImpl.this.getApplicationContext(), logger, videoFeedProvider, iframeProvider, DjiSharedVsmAppMainServiceImpl.this.getBroadcastManager(), this);
            }

            @Override
            public MediaStreamer createUgcsVideoStreamer(Logger logger, VideoFeedProvider videoFeedProvider, IframeProvider iframeProvider, NotificationManager notificationManager) {
                // Reuses the SSDP adapter made above, so this streamer gets video server messages
                // received by ssdpListener.
                return new VideoserverClientWithPrefs(DjiSharedVsmAppMainServiceImpl.this.getApplicationContext(), videoFeedProvider, DjiSharedVsmAppMainServiceImpl.this.getBroadcastManager(), ugcsVideoserverSSDPAdapter, DjiSharedVsmAppMainServiceImpl.this.getVehicleModelContainer(), this, DjiSharedVsmAppMainServiceImpl.this.originLocationService, notificationManager);
            }

            @Override
            public MediaStreamer createRtmpClientMediaStreamer(Logger logger, VideoFeedProvider videoFeedProvider) {
                return new RtmpClientWithPrefs(DjiSharedVsmAppMainServiceImpl.this.getApplicationContext(), DjiSharedVsmAppMainServiceImpl.this.getVehicleModelContainer(), this);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.i("DjiVsmAppMainServiceImpl->onStartCommand");
        // START_NOT_STICKY means Android will not recreate the service after killing it unless new
        // start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Timber.i("DjiVsmAppMainServiceImpl->onTaskRemoved");
        // Calls the SDK's ServiceManager.destroyOuter after the base handling whenever the app's
        // task is removed.
        ServiceManager.destroyOuter();
    }

    /**
     * Tears down droneBridge and the location collector first; the unsubscribes and connector
     * stops are wrapped so an exception there still reaches super.onDestroy.
     */
    @Override
    public void onDestroy() {
        Timber.i("DjiVsmAppMainServiceImpl->onDestroy");
        droneBridge.onDestroy();
        lastKnownLocationCollector.close();

        try {
            droneBridge.getAircraftConnectedEvent().minusAssign(this::onAircraftConnected);
            droneBridge.getAircraftDisconnectedEvent().minusAssign(this::onAircraftDisconnected);

            ucsConnector.stop();
            ucsConnector.stopDirect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onDroneConnectionChanged() {

        // Refreshes the foreground notification on each vehicle connection change broadcast.
        updateForegroundNotification();
    }

    /**
     * A set, so adding the same callback twice registers it once; each entry gets every database
     * download progress report from the SDK callback.
     */
    private final Set<LoadProgressCallback> failsafeDbLoadingProgressListeners = new HashSet<>();

    @Override
    public void addFlySafeLoadingProgressCallback(LoadProgressCallback callback) {
        failsafeDbLoadingProgressListeners.add(callback);
    }

    /**
     * Registers with the SDK and forwards its callbacks; SDK init and location setup run only when
     * the SDK reports it is not registered yet.
     */
    @Override
    public void initMe() {

        DJISDKManager djiSDKManager = DJISDKManager.wrap(dji.sdk.sdkmanager.DJISDKManager.getInstance());
        // wrap can return null, which is treated as a broken state and raised as
        // IllegalStateException.
        if (djiSDKManager == null) {
            throw new IllegalStateException("DJISDKManager.getInstance() returned null unexpectedly.");
        }

        // SDK callbacks then arrive off the UI thread; onRegistered moves its work onto WORKER.
        djiSDKManager.setCallbackRunInUIThread(false);
        djiSDKManager.registerApp(this, new dji.sdk.sdkmanager.DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError djiError) {
                onRegistered(djiError);
            }

            @Override
            public void onProductDisconnect() {
                // The emitters feed ProductConnector's own subscriptions, which update its stored
                // connected product before other listeners act.
                djiProductConnector.raiseProductDisconnected.invoke();
            }

            @Override
            public void onProductConnect(BaseProduct baseProduct) {
                djiProductConnector.raiseProductConnected.invoke(baseProduct);
            }

            @Override
            public void onProductChanged(BaseProduct baseProduct) {
                djiProductConnector.raiseProductChanged.invoke(baseProduct);
            }

            @Override
            public void onComponentChange(BaseProduct.ComponentKey componentKey, BaseComponent baseComponent, BaseComponent baseComponent2) {
                djiProductConnector.raiseComponentChanged.invoke(new DjiProductEvents.ComponentChangedEventArgs(componentKey, baseComponent, baseComponent2));
            }

            @Override
            public void onInitProcess(DJISDKInitEvent djisdkInitEvent, int i) {
            }

            @Override
            public void onDatabaseDownloadProgress(long l, long l1) {
                // Both progress values are forwarded unchanged to each registered callback.
                for (LoadProgressCallback callback : failsafeDbLoadingProgressListeners) {
                    callback.onLoadProgressChanged(l, l1);
                }
            }
        });
        Timber.i("DJISDKManager -> SDK VERSION = %s", dji.sdk.sdkmanager.DJISDKManager.getInstance().getSDKVersion());

        // If already registered, only a log line is written and neither SDK init nor location
        // setup runs.
        if (dji.sdk.sdkmanager.DJISDKManager.getInstance().hasSDKRegistered()) {
            Timber.i("DJISDKManager hasSDKRegistered.");
        } else {
            droneBridge.submitSdkInit();

            locationServiceController.initLocation();
        }
    }

    /**
     * A null error or REGISTRATION_SUCCESS counts as success; e.g. null gives result text
     * REGISTRATION_SUCCESS.toString() and activationResult true, while any other error stores that
     * error's text and description and stays inactive.
     */
    private void onRegistered(DJIError djiError) {
        WORKER.submit(() -> {
            PermissionCheckResult permissionCheckResult = new PermissionCheckResult();
            boolean activationResult;
            if (djiError != null && djiError != DJISDKError.REGISTRATION_SUCCESS) {
                permissionCheckResult.permissionCheckResult = djiError.toString();
                permissionCheckResult.permissionCheckResultDesc = djiError.getDescription();
                Timber.w(DJIErrorKt.asException(djiError), "DJI SDK initialisation failed");
                activationResult = false;
            } else {
                Timber.i("DJI SDK is initialised.");
                permissionCheckResult.permissionCheckResult = DJISDKError.REGISTRATION_SUCCESS.toString();
                permissionCheckResult.permissionCheckResultDesc = DJISDKError.REGISTRATION_SUCCESS.getDescription();
                activationResult = true;
            }

            // Until this task runs, getPermissionCheckResult returns null.
            this.permissionCheckResult = permissionCheckResult;

            Intent sdkPermissionCheckDoneIntent = new Intent("com.dalrevo.android.vsm.utils.action.EVENT_DJI_SDK_PERMISSION_CHECK_DONE");
            sdkPermissionCheckDoneIntent.putExtra("com.dalrevo.android.vsm.utils.param.PERMISSION_CHECK_RESULT", permissionCheckResult.permissionCheckResult);
            sdkPermissionCheckDoneIntent.putExtra("com.dalrevo.android.vsm.utils.param.PERMISSION_CHECK_RESULT_DESC", permissionCheckResult.permissionCheckResultDesc);

            // Listeners receive the result text and description as extras, for success and failure
            // alike.
            LocalBroadcastManager.getInstance(this).sendBroadcast(sdkPermissionCheckDoneIntent);

            if (activationResult) {
                // Only on success: mark the SDK registered, show the connect notice that closes
                // when the product connects, then ask the SDK to connect to the product.
                djiSdkStateEmitter.markRegistered();
                ((DjiSharedApp) getApplication()).getNotificationManager().showOrUpdate(
                        NOTIFICATION_CONNECT_DRONE,
                        new NotificationDesc.Builder()
                                .withType(NotificationType.INFO)
                                .withClosable(true)
                                .closeWhen(djiProductConnector.getProductConnectedEvent())
                                .withHeader(getString(R.string.dji_info_please_connect_header))
                                .withComment(getString(R.string.dji_info_please_connect_text))
                                .build()
                );

                Timber.i("Connecting to DJI product...");
                dji.sdk.sdkmanager.DJISDKManager.getInstance().startConnectionToProduct();
            }
        });

        // Runs on the calling thread right away, so this log can appear before the WORKER task
        // above has finished.
        if (djiError == null || djiError == DJISDKError.REGISTRATION_SUCCESS) {
            Timber.i("DJI SDK is initialised");
        } else {
            Timber.e("DJI SDK initialisation failure. Error: %s", djiError.getDescription());
        }
    }

    @Override
    public AuthCredential getAuthCredential() {
        return authCredential;
    }

    @Override
    public BeaconController getBeaconController() {
        return droneBridge.getBeaconController();
    }

    @Override
    public PermissionCheckResult getPermissionCheckResult() {
        // Null until the task in onRegistered stores a result.
        return permissionCheckResult;
    }

    @Override
    public CameraSettingsControllerDjiImpl getCameraSettingsController() {
        return droneBridge.getCameraSettingsController();
    }

    @Override
    public VsmToUcsConnector getUcsConnector() {
        return ucsConnector;
    }

    @Override
    public DroneMissionController getDroneMainController() {
        return droneBridge.getDroneMissionController();
    }

    @Override
    public JoystickController getJoystickController() {
        return droneBridge.getJoystickController();
    }

    @Override
    public FailsafeController getFailsafeController() {
        return droneBridge.getFailsafeController();
    }

    @Override
    public GimbalController getGimbalController() {
        return droneBridge.getGimbalController();
    }

    @Override
    public CameraController getCameraController() {
        return droneBridge.getCameraController();
    }

    @Override
    public CameraZoomController getCameraZoomController() {
        return droneBridge.getCameraZoomController();
    }

    @Override
    public MoveController getMoveController() {
        return droneBridge.getMoveController();
    }

    @Override
    public SimulatorController getSimulatorController() {
        return droneBridge.getSimulatorController();
    }

    @Override
    public DjiSsdpListener getDjiSsdpListener() {
        return ssdpListener;
    }

    /**
     * Subclasses supply the icon and the title, channel name and description string resources used
     * for the foreground notification.
     */
    @DrawableRes
    public abstract int getIconForForeground();

    @StringRes
    public abstract int getNotificationTitle();

    @StringRes
    public abstract int getChannelName();

    @StringRes
    public abstract int getChannelDescription();

    /**
     * In debug builds the connector id is passed to the notification; otherwise null. Either way
     * ucsConnector must be non-null, because debug builds call it.
     */
    private void updateForegroundNotification() {

        Integer mavlinkConnectorId =
                AppUtils.debug
                        ? ucsConnector.getConnectorId()
                        : null;

        updateForegroundNotification(
                mavlinkConnectorId,
                getNotificationTitle(),
                getIconForForeground(),
                FOREGROUND_ID,
                getChannelName(),
                getChannelDescription());
    }

    @Override
    public void startModelSimulator() {
        droneBridge.startModelSimulator();
    }

    /**
     * Tracks the connected product through its own first subscriptions: connect and change store
     * the product, disconnect clears it to null, and component changes only pass through.
     */
    private static class ProductConnector implements DjiProductEvents {

        private BaseProduct connectedProduct;

        private final EventWithArgs.Emitter<BaseProduct> raiseProductConnected = new EventWithArgs.Emitter<>();
        /**
         * Each event is built from an emitter declared just above it; field initializers run in
         * textual order, so the emitter already exists.
         */
        private final EventWithArgs<BaseProduct> productConnectedEvent = raiseProductConnected.getEvent().subscribe((product) -> {
            connectedProduct = product;
        });

        private final Event.Emitter raiseProductDisconnected = new Event.Emitter();
        private final Event productDisconnectedEvent = raiseProductDisconnected.getEvent().subscribe(() -> {
            connectedProduct = null;
        });

        private final EventWithArgs.Emitter<BaseProduct> raiseProductChanged = new EventWithArgs.Emitter<>();
        private final EventWithArgs<BaseProduct> productChanged = raiseProductChanged.getEvent().subscribe((product) -> {
            connectedProduct = product;
        });

        private final EventWithArgs.Emitter<ComponentChangedEventArgs> raiseComponentChanged = new EventWithArgs.Emitter<>();
        /**
         * No subscription here, so component changes never alter connectedProduct.
         */
        private final EventWithArgs<ComponentChangedEventArgs> componentChanged = raiseComponentChanged.getEvent();

        @Override
        public EventWithArgs<BaseProduct> getProductConnectedEvent() {
            return productConnectedEvent;
        }

        @Override
        public Event getProductDisconnectedEvent() {
            return productDisconnectedEvent;
        }

        @Override
        public EventWithArgs<BaseProduct> getProductChanged() {
            return productChanged;
        }

        @Override
        public EventWithArgs<ComponentChangedEventArgs> getComponentChanged() {
            return componentChanged;
        }

        @Override
        public BaseProduct getConnectedProduct() {
            // Holds whatever the last connect or change event carried, or null after a disconnect
            // or before any event.
            return connectedProduct;
        }
    }

    @Override
    public VideoFeedProvider getVideoFeedProvider() {
        return videoFeedProvider;
    }

    @Override
    public Authentication getAuthentication() {
        return authentication;
    }

    @Override
    public OriginLocationService getOriginLocationService() {
        return originLocationService;
    }

    @Override
    public PayloadController getPayloadController() {
        return droneBridge.getPayloadController();
    }

    @Override
    public MediaStreamerContainer getMediaStreamerContainer() {
        return mediaStreamerContainer;
    }

    @Override
    public UcsClientController getUcsClientController() {
        return ucsClientController;
    }

    /**
     * The direct link is always stopped first, then restarted with the host and port from prefs
     * only if enabled; e.g. disabled in prefs leaves it stopped.
     */
    @Override
    public void onDirectConnectionConfigChanged() {
        boolean enabled = vsmPrefs.isDirectConnectionEnabled();
        int port = vsmPrefs.getDirectConnectionPort();
        String host = vsmPrefs.getDirectConnectionHost();

        ucsConnector.stopDirect();
        if (enabled) {
            ucsConnector.startDirect(host, port, 10000);
        }
    }

    /**
     * Called with onDirectConnectionConfigChanged after each connector start.
     */
    @Override
    public void onBluetoothConnectionConfigChanged() {
        // bluetooth not used
        ucsConnector.stopBluetooth();
    }

    @Override
    public PlaceMarkUploadController getPlaceMarkUploadController() {
        return placeMarkUploadController;
    }

    @Override
    public LocationServiceController getLocationServiceController() {
        return locationServiceController;
    }

    @Override
    public DjiVsmPrefs getDjiVsmPrefs() {
        return vsmPrefs;
    }

    @Override
    public RTKController getRtkController() {
        return droneBridge.getRtkController();
    }

    @Override
    public ObstacleDetectionController getObstacleDetectorController() {
        return droneBridge.getObstacleDetectorController();
    }

    @Override
    public MissionRepositoryController getMissionRepositoryController() {
        return missionRepositoryController;
    }

    @Override
    public CameraService getCameraService() {
        return cameraService;
    }

    /**
     * Unlike the direct casts in initialize and onRegistered, this checks the type and logs an
     * error and returns null for any other application class.
     */
    @Override
    public DjiSharedApp getDjiSharedApplication() {
        Application application = getApplication();
        if (application instanceof DjiSharedApp) {
            return ((DjiSharedApp) application);
        }
        Timber.e("Application type is not DjiSharedApp");
        return null;
    }
}
