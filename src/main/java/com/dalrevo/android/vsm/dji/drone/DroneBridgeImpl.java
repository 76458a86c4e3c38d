/*
 * Ties the DJI SDK's product connection to the app's vehicle model, controllers and telemetry
 * callbacks. The constructor builds every controller and update callback once, then subscribes to
 * the KeyManager serial-number and connection keys (after SDK registration) and to product events.
 * A serial-number change schedules initDrone on WORKER after a two-second settle delay. initDrone
 * picks a V1 or V2 mission controller, connects the vehicle model and registers key listeners. A
 * false connection value or a confirmed product disconnect runs disconnectDrone, which tears those
 * listeners down, disposes the mission controller and raises the disconnected event.
 */
package com.dalrevo.android.vsm.dji.drone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.dalrevo.android.connector.proto.Subsystem;
import com.dalrevo.android.connector.proto.ToProtoUtils;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.connector.vsm.commandHandlers.CommandHandler;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.utils.VehicleModelUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.simulator.VehicleSimulator;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.shared.resources.AndroidResourcesAccessor;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.shared.utils.PrefsUtils;
import com.dalrevo.android.vsm.abstraction.accessory.BeaconController;
import com.dalrevo.android.vsm.abstraction.command.VehicleCommandHandler;
import com.dalrevo.android.vsm.dji.drone.callback.DeviceLocationListener;
import com.dalrevo.android.vsm.dji.drone.callback.GenericUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.callback.MyBatteryUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.callback.MyFlightControllerUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.callback.MyGimbalUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.callback.MyObstacleAvoidanceUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.callback.MyRemoteControllerUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.callback.MyRtkUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.callback.MySdCardUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.callback.MySignalQualityUpdateCallback;
import com.dalrevo.android.vsm.dji.drone.callback.MySimulatorUpdateCallbackAndController;
import com.dalrevo.android.vsm.dji.drone.callback.RCHardwareStateCallback;
import com.dalrevo.android.vsm.dji.drone.controller.BeaconControllerImpl;
import com.dalrevo.android.vsm.dji.drone.controller.CameraControllerDjiImpl;
import com.dalrevo.android.vsm.dji.drone.controller.CameraSettingsControllerDjiImpl;
import com.dalrevo.android.vsm.dji.drone.controller.DjiMoveController;
import com.dalrevo.android.vsm.dji.drone.controller.DjiSensorController;
import com.dalrevo.android.vsm.dji.drone.controller.DroneMissionControllerDjiImplV1;
import com.dalrevo.android.vsm.dji.drone.controller.DroneMissionControllerDjiImplV2;
import com.dalrevo.android.vsm.dji.drone.controller.DroneStateController;
import com.dalrevo.android.vsm.dji.drone.controller.FailsafeControllerDjiImpl;
import com.dalrevo.android.vsm.dji.drone.controller.GimbalControllerDjiImpl;
import com.dalrevo.android.vsm.dji.drone.controller.JoystickControllerDjiImpl;
import com.dalrevo.android.vsm.dji.drone.controller.RTKController;
import com.dalrevo.android.vsm.dji.drone.controller.RTKControllerDjiImpl;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraPresetController;
import com.dalrevo.android.vsm.dji.drone.controller.camera.CameraZoomControllerDjiImpl;
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.ObstacleDetectionController;
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.ObstacleDetectionControllerDji;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionV1SpecificUtils;
import com.dalrevo.android.vsm.dji.drone.mission.DjiMissionV2SpecificUtils;
import com.dalrevo.android.vsm.dji.facade.DjiProductEvents;
import com.dalrevo.android.vsm.dji.facade.DjiSdkState;
import com.dalrevo.android.vsm.dji.gpr.implementation.DjiOnboardMessageSender;
import com.dalrevo.android.vsm.dji.gpr.implementation.DjiSdkConvertor;
import com.dalrevo.android.vsm.dji.gpr.implementation.UcsSenderImplementation;
import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageReceiver;
import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageSender;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.dji.gpr.logic.WithRetryMessageSender;
import com.dalrevo.android.vsm.dji.service.OriginLocationService;
import com.dalrevo.android.vsm.dji.utils.ModelUtils;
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
import com.dalrevo.android.vsm.services.spatial.ElevationService;
import com.dalrevo.common.events.Event;
import com.dalrevo.common.events.EventWithArgs;

import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.ProductKey;
import dji.keysdk.callback.KeyListener;
import dji.sdk.base.BaseProduct;
import dji.sdk.basestation.BaseStation;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Unit;

import timber.log.Timber;

/**
 * Serves as the DroneBridge for DJI aircraft and also as the DjiBaseStationSource given to
 * RTKControllerDjiImpl, which receives this instance. Controllers and callbacks live as long as
 * the bridge. Only the mission controller, command handler, aircraft, base station and init future
 * are replaced per connection.
 */
public class DroneBridgeImpl extends DroneBridgeBase implements DroneBridge, RTKController.DjiBaseStationSource {
    /**
     * Fixed notification id, so showOrUpdate replaces an earlier incompatible-model error instead
     * of stacking a new one. remove in onSerialNumberChanged and disconnectDrone clears it by the
     * same id.
     */
    private final String MSG_ID_DRONE_INIT_FAILED = "DRONE_INIT_FAILED";

    /**
     * The emitters stay private so only this class can raise connection events; outside code
     * subscribes through the Event views returned by the getters.
     */
    private final EventWithArgs.Emitter<AircraftConnectedEventArgs> raiseAircraftConnected = new EventWithArgs.Emitter<>();
    private final Event.Emitter raiseAircraftDisconnected = new Event.Emitter();
    private final EventWithArgs.Emitter<BaseProduct> raiseDjiProductConnected = new EventWithArgs.Emitter<>();

    private final EventWithArgs<BaseProduct> djiProductConnectedEvent = raiseDjiProductConnected.getEvent();

    /**
     * Replaced by initDrone on every connection and set to null by disconnectDrone, so
     * getDroneMissionController returns null whenever no aircraft is initialised.
     */
    private DroneMissionController droneMissionController;
    private final MissionProxy missionProxy;
    private final CameraSettingsControllerDjiImpl cameraSettingsController;
    private final CameraService cameraService;
    /**
     * Both keys are read through the DJI KeyManager. Serial-number values start initialisation,
     * while connection values can only end a connection.
     */
    private final FlightControllerKey serialNumberKey = FlightControllerKey.create(FlightControllerKey.SERIAL_NUMBER);
    private final ProductKey connectionKey = ProductKey.create(ProductKey.CONNECTION);
    /**
     * Forwards the raw new value. The receiving handler ignores anything that is not a String,
     * including null.
     */
    private final KeyListener serialNumberKeyListener = new KeyListener() {
        @Override
        public void onValueChange(Object oldValue, Object newValue) {
            onSerialNumberChanged(newValue);
        }
    };
    private final KeyListener connectionKeyListener = (oldValue, newValue) -> onConnectionChanged(newValue);
    /**
     * Guards each swap of droneMissionController, so disposing the old controller and publishing
     * the new one happen as one step for initDrone and disconnectDrone.
     */
    private final Object droneMissionControllerLock = new Object();
    private final CameraController cameraController;
    private final CameraZoomControllerDjiImpl cameraZoomController;
    private final GimbalControllerDjiImpl gimbalController;
    private final DjiMoveController moveController;
    private final DjiSensorController sensorController;
    private final ObstacleDetectionController obstacleDetectionController;
    private final OnboardMessageSender onboardMessageSender;
    private final PayloadController payloadController;

    //OnBoard message
    private final DjiOnboardMessageSender djiOnBoardMessageController;
    /**
     * Refers to the same object as djiOnBoardMessageController, seen through its receiving
     * interface.
     */
    private final OnboardMessageReceiver onboardMessageReceiver;

    private final MyBatteryUpdateCallback batteryUpdateCallback;
    private final FailsafeControllerDjiImpl failsafeControllerDjiImpl;
    private final MyGimbalUpdateCallback gimbalUpdateCallback;
    private final MyFlightControllerUpdateCallback flightControllerUpdateCallback;
    private final MyObstacleAvoidanceUpdateCallback obstacleAvoidanceUpdateCallback;
    private final MyRtkUpdateCallback rtkUpdateCallback;

    private final MyRemoteControllerUpdateCallback remoteControllerUpdateCallback;
    private final MySimulatorUpdateCallbackAndController simulatorUpdateCallbackAndController;
    private final MySdCardUpdateCallback sdCardUpdateCallback;
    private final MySignalQualityUpdateCallback signalQualityUpdateCallback;

    private VehicleCommandHandler commandHandler;

    //RC
    private final RCHardwareStateCallback rcHardwareStateCallback;

    //Mobile controller location
    private final LocationManager locationManager;
    /**
     * Registered for GPS and network updates in submitLocationInit and asked to refresh the model
     * in initDrone.
     */
    private final DeviceLocationListener deviceLocationListener;

    /**
     * The ten callbacks disconnectDrone tears down, in this array order. Adding a new
     * GenericUpdateCallback here is what makes it released on disconnect.
     */
    private final GenericUpdateCallback[] updateCallbacks;
    private final Context context;
    private final VehicleModelContainer vehicleModelContainer;
    private final DjiVsmPrefs vsmPrefs;
    private final NotificationManager notificationManager;
    private final DroneStateController droneStateController;
    private final RTKController rtkController;
    private final BeaconController beaconController;
    private final JoystickController joystickController;

    private final MediaStreamerContainer mediaStreamerContainer;

    private final VsmToUcsConnector ucsConnector;
    private final ElevationService elevationService;
    private final OriginLocationService originLocationService;
    /**
     * A HashSet, so registering the same listener twice keeps one entry and a single remove drops
     * it. Every access synchronises on the set itself.
     */
    private final Set<RTKController.DjiBaseStationSource.OnBaseStationChangeListener> onBaseStationChangeListeners = new HashSet<>();
    /**
     * Created on the first startModelSimulator call and reused by later calls.
     */
    private VehicleSimulator vehicleSimulatorLazy;
    /**
     * Assigned in initDrone and cleared in disconnectDrone, so getAircraftInstance returns null
     * while no aircraft is connected.
     */
    private Aircraft aircraft = null;
    private BaseStation baseStation = null;
    /**
     * Number of firmware-version requests issued by logAircraftComponentsVersions whose callbacks
     * have not yet run. It is changed only through adjustLoggingOperationsAwaitingComplete.
     */
    private volatile int loggingOperationsAwaitingComplete = 0;
    /**
     * The delayed initDrone task. It is cancelled when a newer serial number arrives or the drone
     * disconnects, and initDrone clears it when it starts.
     */
    private ScheduledFuture<?> droneInitFuture;

    /**
     * Builds controllers first, then the onboard message and payload pipeline, then the update
     * callbacks, and subscribes to the SDK and product events last. Because the subscriptions come
     * last, every field those handlers use is already assigned when any of them can first run.
     */
    public DroneBridgeImpl(
            Context context,
            DjiProductEvents djiProcuctEvents,
            VsmToUcsConnector ucsConnector,
            MediaStreamerContainer mediaStreamerContainer,
            VehicleModelContainer vehicleModelContainer,
            DjiVsmPrefs vsmPrefs,
            NotificationManager notificationManager,
            MissionProxy missionProxy,
            CameraPresetController.CameraPresetsProvider cameraPresetsProvider,
            ElevationService elevationService,
            OriginLocationService originLocationService,
            CameraService cameraService
    ) {
        super(context);

        this.cameraService = cameraService;
        this.elevationService = elevationService;
        this.originLocationService = originLocationService;
        this.ucsConnector = ucsConnector;
        this.context = context;
        this.mediaStreamerContainer = mediaStreamerContainer;
        this.vehicleModelContainer = vehicleModelContainer;
        this.vsmPrefs = vsmPrefs;
        this.missionProxy = missionProxy;

        // lbm is set by the DroneBridgeBase constructor, which is why it can be passed to the
        // collaborators built after super(context).
        this.simulatorUpdateCallbackAndController = new MySimulatorUpdateCallbackAndController(vehicleModelContainer, lbm);
        this.droneStateController = new DroneStateController(context, vehicleModelContainer, lbm, ucsConnector);
        this.cameraSettingsController = new CameraSettingsControllerDjiImpl(lbm, vsmPrefs, cameraService, cameraPresetsProvider, mediaStreamerContainer);
        this.cameraController = new CameraControllerDjiImpl(context, this, lbm, cameraService, vehicleModelContainer);
        this.cameraZoomController = new CameraZoomControllerDjiImpl(mediaStreamerContainer, cameraService, vehicleModelContainer);
        // The gimbal controller gets a Handler on the main looper, so whatever it posts through
        // that handler runs on the Android main thread.
        this.gimbalController = new GimbalControllerDjiImpl(vehicleModelContainer, this, new Handler(Looper.getMainLooper()), cameraZoomController, vsmPrefs);
        this.moveController = new DjiMoveController();
        this.sensorController = new DjiSensorController(lbm, vehicleModelContainer, context);
        this.obstacleDetectionController = new ObstacleDetectionControllerDji(vehicleModelContainer);

        //OnBoard message
        this.djiOnBoardMessageController = new DjiOnboardMessageSender(lbm, vehicleModelContainer, 100);
        // Wraps the raw sender with a count of 3. The predicate is false only for
        // TimeoutException, so the retry logic treats timeouts differently from every other
        // failure.
        this.onboardMessageSender = new WithRetryMessageSender(djiOnBoardMessageController, 3, e -> !isTimeout(e));
        this.onboardMessageReceiver = djiOnBoardMessageController;
        AndroidResourcesAccessor accessorResources = new AndroidResourcesAccessor(context);
        this.payloadController = new PayloadController(
                new DjiSdkConvertor(),
                this.onboardMessageSender,
                this.onboardMessageReceiver,
                new UcsSenderImplementation(this.ucsConnector),
                this.ucsConnector.getTaskSupport(),
                vsmPrefs,
                vehicleModelContainer,
                mediaStreamerContainer,
                accessorResources
        );
        // payloadController is registered on both sides: as a handler for onboard messages and as
        // a handler on the UCS connector. Each of its subsystems is also registered with the
        // connector.
        this.onboardMessageReceiver.addHandler(payloadController);
        this.ucsConnector.addHandler(payloadController);//vsm payload handler implementation for local tasks
        for (Subsystem subsystem : payloadController.getSubsystems()) {
            this.ucsConnector.addSubsystemRegistrator(subsystem);
        }

        this.batteryUpdateCallback = new MyBatteryUpdateCallback(vehicleModelContainer, lbm);
        this.failsafeControllerDjiImpl = new FailsafeControllerDjiImpl(vehicleModelContainer, lbm);
        this.gimbalUpdateCallback = new MyGimbalUpdateCallback(vehicleModelContainer, mediaStreamerContainer, lbm);
        this.flightControllerUpdateCallback = new MyFlightControllerUpdateCallback(vehicleModelContainer, mediaStreamerContainer, lbm);
        this.obstacleAvoidanceUpdateCallback = new MyObstacleAvoidanceUpdateCallback(lbm, vehicleModelContainer);
        this.rtkUpdateCallback = new MyRtkUpdateCallback(vehicleModelContainer, lbm);
        this.remoteControllerUpdateCallback = new MyRemoteControllerUpdateCallback(vehicleModelContainer, lbm);
        this.rcHardwareStateCallback = new RCHardwareStateCallback(vehicleModelContainer);
        // LocationManager obtained from the system, used by submitLocationInit and shared with
        // deviceLocationListener.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.deviceLocationListener = new DeviceLocationListener(vehicleModelContainer, locationManager, lbm);
        this.sdCardUpdateCallback = new MySdCardUpdateCallback(vehicleModelContainer, lbm);
        this.signalQualityUpdateCallback = new MySignalQualityUpdateCallback(vehicleModelContainer, lbm);

        this.updateCallbacks = new GenericUpdateCallback[]{
                batteryUpdateCallback,
                flightControllerUpdateCallback,
                obstacleAvoidanceUpdateCallback,
                gimbalUpdateCallback,
                remoteControllerUpdateCallback,
                sdCardUpdateCallback,
                signalQualityUpdateCallback,
                simulatorUpdateCallbackAndController,
                rtkUpdateCallback,
                djiOnBoardMessageController
        };

        this.notificationManager = notificationManager;
        // Passing this lets the RTK controller read getBaseStation and register base-station
        // change listeners on this bridge.
        this.rtkController = new RTKControllerDjiImpl(lbm, vehicleModelContainer, this);
        this.beaconController = new BeaconControllerImpl();
        this.joystickController = new JoystickControllerDjiImpl(this);

        // The KeyManager is only fetched once the SDK reports registration, so key listeners are
        // added then and not immediately.
        DjiSdkState.INSTANCE.whenDjiSdkRegisteredDo(() -> {
            KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
            keyManager.addListener(serialNumberKey, serialNumberKeyListener);
            keyManager.addListener(connectionKey, connectionKeyListener);
        });

        // plusAssign subscribes on the Kotlin event. onComponentChanged returns Unit to match the
        // handler's function type.
        djiProcuctEvents.getComponentChanged().plusAssign(this::onComponentChanged);

        djiProcuctEvents.getProductDisconnectedEvent().plusAssign(this::onProductDisconnected);
    }

    @Override
    public EventWithArgs<AircraftConnectedEventArgs> getAircraftConnectedEvent() {
        return raiseAircraftConnected.getEvent();
    }

    @Override
    public Event getAircraftDisconnectedEvent() {
        return raiseAircraftDisconnected.getEvent();
    }

    /**
     * A product-disconnected event alone does not tear down. The connection key is re-read and
     * disconnectDrone runs only when it is explicitly false. A null value, meaning not yet known,
     * leaves the current connection untouched.
     */
    private void onProductDisconnected() {
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        Boolean isConnected = (Boolean) keyManager.getValue(connectionKey);

        if (isConnected != null && !isConnected) {
            disconnectDrone();
        }
    }

    /**
     * Predicate input for the retry sender built in the constructor.
     */
    private boolean isTimeout(Exception exception) {
        return exception instanceof TimeoutException;
    }

    /**
     * Returns silently unless fine or coarse location is granted. The same listener is registered
     * with every available provider: GPS every 5000 ms with a 1 m minimum move, and network every
     * 5000 ms with no distance limit. getAllProviders also lists disabled providers, so presence
     * there is the only condition checked.
     */
    @Override
    public void submitLocationInit() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 1, deviceLocationListener);
        }
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, deviceLocationListener);
        }
    }

    @Override
    public void submitSdkInit() {
        WORKER.submit(() -> {
        });
    }

    /**
     * Delegates to usbAccessoryManager from the base class, whose check leads to the connected or
     * disconnected hooks below.
     */
    @Override
    public void onUsbAccessoryAttached() {
        Timber.i("onUsbAccessoryAttached");
        this.usbAccessoryManager.check();
    }

    /**
     * Rebroadcasts DJISDKManager.USB_ACCESSORY_ATTACHED through the Context so the DJI SDK can
     * pick up the accessory. Before SDK registration nothing is sent.
     */
    @Override
    void onUsbAccessoryConnectedSync(UsbAccessory accessory) {

        if (!DJISDKManager.getInstance().hasSDKRegistered())
            return;

        Intent attachedIntent = new Intent();
        attachedIntent.setAction(DJISDKManager.USB_ACCESSORY_ATTACHED);
        getContext().sendBroadcast(attachedIntent);
    }

    @Override
    void onUsbAccessoryDisconnectedSync() {
        // Disconnection is handled through the connection key listener.
    }

    /**
     * Non-Boolean values, including null, are ignored. true is only logged, because initialisation
     * waits for a stable serial number. false runs disconnectDrone on WORKER.
     */
    private void onConnectionChanged(Object newValue) {
        if (newValue instanceof Boolean) {
            boolean isConnected = (Boolean) newValue;
            WORKER.submit(() -> {
                if (isConnected) {
                    Timber.i("KeyManager -> onConnectionChanged = true"); //do nothing, see onSerialNumberChanged
                } else {
                    Timber.w("KeyManager -> onConnectionChanged = false");
                    disconnectDrone();
                }
            });
        }
    }

    /**
     * The old failure notification is removed on every change, even when the new value is not a
     * String.
     */
    private void onSerialNumberChanged(Object newValue) {
        this.notificationManager.remove(MSG_ID_DRONE_INIT_FAILED);
        if (newValue instanceof String) {
            String serialNumber = (String) newValue;

            WORKER.submit(() -> {
                Timber.i("KeyManager -> onSerialNumberChanged = %s", serialNumber);
                // This handler is often triggered more than once. Postpone drone init until serial number becomes stable.
                // This handler is ran on Worker thread, so there's no need for synchronization.
                if (droneInitFuture != null) {
                    // cancel(false) drops a scheduled init that has not started yet but lets one
                    // that is already running finish. Example: serials arriving at t=0 s and t=1.5
                    // s cancel the first task, so initDrone runs once at t=3.5 s with the second
                    // value.
                    droneInitFuture.cancel(false);
                    droneInitFuture = null;
                }
                // Once a vehicle model exists, a repeated serial value neither cancels anything
                // further nor starts a second initialisation.
                if (vehicleModelContainer.getVehicleModel() != null)
                    return; // Already initialized.

                // An incompatible model shows an error notification naming the device. Any other
                // Throwable thrown by initDrone is only logged, so no retry follows until the
                // serial number changes again.
                droneInitFuture = WORKER.schedule(() -> {
                    try {
                        initDrone(serialNumber);
                    } catch (IncompatibleDeviceException e) {
                        notificationManager.showOrUpdate(MSG_ID_DRONE_INIT_FAILED, new NotificationDesc.Builder()
                                .withHeader("Important!")
                                .withType(NotificationType.ERROR)
                                .withComment(
                                        R.string.error_incompatible_drone_model,
                                        e.getDeviceName())
                                .build());
                    } catch (Throwable e) {
                        Timber.e(e, "Drone initialization failed.");
                    }
                }, 2, TimeUnit.SECONDS);
            });
        }
    }

    /**
     * Runs on WORKER. A new battery component gets its key listeners registered again, and a
     * base-station change is stored and announced. All other component keys are ignored.
     */
    private Unit onComponentChanged(DjiProductEvents.ComponentChangedEventArgs e) {
        WORKER.submit(() -> {
            switch (e.getKey()) {
                case BATTERY:
                    batteryUpdateCallback.setUpKeyListeners();
                    break;
                case BASE_STATION:
                    onBaseStationChange((BaseStation) e.getNewComponent());
                    break;
            }
        });
        return Unit.INSTANCE;
    }

    /**
     * Appends one "key:\tvalue;" line followed by the platform line separator; a null value
     * appends the text null. It is synchronised on this because the SDK completion callbacks and
     * the worker task write into the same StringBuilder.
     */
    private synchronized void appendValueToLogReport(StringBuilder builder, String key, String value) {
        builder.append(key).append(":\t").append(value).append(';').append(System.lineSeparator());
    }

    /**
     * Synchronised because += on a volatile int is a read followed by a write and is not atomic on
     * its own.
     */
    private synchronized void adjustLoggingOperationsAwaitingComplete(int delta) {
        loggingOperationsAwaitingComplete += delta;
    }

    //ToDo: wrap as loop to call updates
    private void logAircraftComponentsVersions(final Aircraft aircraft) {
        // Each firmware request increments the counter before being issued and decrements it in
        // both onSuccess and onFailure, so every request that reports back brings the count back
        // down. A missing RC, flight controller or gimbal writes a null line. A missing mobile
        // remote controller writes no line at all.
        WORKER.submit((Runnable) () -> {
            /**
             * Log component version and specification into log file to ease possible bugs reproduction
             */
            StringBuilder aircraftComponentVersions = new StringBuilder();
            // Model and aircraft firmware are read synchronously, so they are always the first two
            // lines of the report.
            appendValueToLogReport(aircraftComponentVersions, "Model",
                    aircraft.getModel().getDisplayName());
            appendValueToLogReport(aircraftComponentVersions, "Aircraft firmware version",
                    aircraft.getFirmwarePackageVersion());
            // Get RC version
            if (aircraft.getRemoteController() != null) {
                adjustLoggingOperationsAwaitingComplete(1);
                aircraft.getRemoteController().getFirmwareVersion(new CommonCallbacks.CompletionCallbackWith<String>() {
                    @Override
                    public void onSuccess(String version) {
                        appendValueToLogReport(aircraftComponentVersions, "RC firmware version", version);
                        adjustLoggingOperationsAwaitingComplete(-1);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        appendValueToLogReport(aircraftComponentVersions, "RC firmware version", null);
                        adjustLoggingOperationsAwaitingComplete(-1);
                    }
                });
            } else {
                appendValueToLogReport(aircraftComponentVersions, "RC firmware version", null);
            }
            // Mobile Remote Controller
            if (aircraft.getMobileRemoteController() != null) {
                adjustLoggingOperationsAwaitingComplete(1);
                aircraft.getMobileRemoteController().getFirmwareVersion(new CommonCallbacks.CompletionCallbackWith<String>() {
                    @Override
                    public void onSuccess(String version) {
                        appendValueToLogReport(aircraftComponentVersions, "Mobile Remote Controller firmware version", version);
                        adjustLoggingOperationsAwaitingComplete(-1);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        appendValueToLogReport(aircraftComponentVersions, "Mobile Remote Controller firmware version", null);
                        adjustLoggingOperationsAwaitingComplete(-1);
                    }
                });
            }
            // Get the FC version
            if (aircraft.getFlightController() != null) {
                adjustLoggingOperationsAwaitingComplete(1);
                aircraft.getFlightController().getFirmwareVersion(new CommonCallbacks.CompletionCallbackWith<String>() {
                    @Override
                    public void onSuccess(String version) {
                        appendValueToLogReport(aircraftComponentVersions, "Flight Controller firmware version", version);
                        adjustLoggingOperationsAwaitingComplete(-1);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        appendValueToLogReport(aircraftComponentVersions, "Flight Controller firmware version", null);
                        adjustLoggingOperationsAwaitingComplete(-1);
                    }
                });
            } else {
                appendValueToLogReport(aircraftComponentVersions, "Flight Controller firmware version", null);
            }
            // Get the Gimbal version
            if (aircraft.getGimbal() != null) {
                adjustLoggingOperationsAwaitingComplete(1);
                aircraft.getGimbal().getFirmwareVersion(new CommonCallbacks.CompletionCallbackWith<String>() {
                    @Override
                    public void onSuccess(String version) {
                        appendValueToLogReport(aircraftComponentVersions, "Gimbal firmware version", version);
                        adjustLoggingOperationsAwaitingComplete(-1);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        appendValueToLogReport(aircraftComponentVersions, "Gimbal firmware version", null);
                        adjustLoggingOperationsAwaitingComplete(-1);
                    }
                });
            } else {
                appendValueToLogReport(aircraftComponentVersions, "Gimbal firmware version", null);
            }
            while (loggingOperationsAwaitingComplete > 0) {
                //fake wait for 4 operations
            }
            //insert string break line instead last ";" char
            aircraftComponentVersions.setCharAt(aircraftComponentVersions.lastIndexOf(";"), '.');
            Timber.i("an aircraft connected:\r\n" + aircraftComponentVersions.toString());
        });
    }

    /**
     * Clears droneInitFuture first, since this call is that task running. A product that is not an
     * Aircraft, including none at all, returns before any state changes. The remaining order is:
     * RTK init, mission controller swap, vehicle model connect, command handler, key listeners,
     * stream naming, and finally the connected event.
     */
    private void initDrone(String serialNumber) throws IncompatibleDeviceException {
        this.droneInitFuture = null;

        Timber.i("OK, starting drone init...");

        BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (!(product instanceof Aircraft)) {
            return;
        }

        // init rtk after drone connect
        rtkController.InitRTK();

        // Stored before the mission controller is built, because that controller and others
        // receive this bridge and may read getAircraftInstance.
        aircraft = (Aircraft) product;
        Model droneModel = aircraft.getModel();

        DroneMissionController droneMissionControllerImpl;

        // Detaches the waypoint listener from the previous controller so it stops forwarding
        // waypoint progress once it is replaced.
        if (droneMissionController != null) {
            droneMissionController.removeOnDroneStartsMoovingToWpListener(this::onDroneStartsMovingToWp);
        }

        logAircraftComponentsVersions(aircraft);

        // Only the Matrice 300 RTK gets the V2 mission controller; every other model, including
        // unknown ones, gets V1. Both receive the same dependencies apart from the
        // mission-specific utils.
        if (droneModel == Model.MATRICE_300_RTK) {
            droneMissionControllerImpl = new DroneMissionControllerDjiImplV2(
                    context,
                    vehicleModelContainer,
                    this,
                    lbm,
                    vsmPrefs, //Preferences (location)
                    notificationManager,
                    missionProxy,
                    vsmPrefs,
                    originLocationService,
                    elevationService,
                    getFlightControllerUpdateCallback(),
                    new DjiMissionV2SpecificUtils(),
                    this.cameraService,
                    this.payloadController
            );
        } else {
            droneMissionControllerImpl = new DroneMissionControllerDjiImplV1(
                    context,
                    vehicleModelContainer,
                    this,
                    lbm,
                    vsmPrefs, //Preferences (location)
                    notificationManager,
                    missionProxy,
                    vsmPrefs,
                    originLocationService,
                    elevationService,
                    getFlightControllerUpdateCallback(),
                    new DjiMissionV1SpecificUtils(),
                    this.cameraService,
                    this.payloadController
            );
        }

        // Under the lock, a controller left from an earlier connection is disposed (only if it is
        // AutoCloseable) before the new one is published.
        synchronized (droneMissionControllerLock) {
            if (droneMissionController != null) {
                Timber.w("The drone mission controller is not null while the aircraft is connecting.");
                tryDispose(droneMissionController);
            }
            droneMissionController = droneMissionControllerImpl;
        }

        droneMissionControllerImpl.addOnDroneStartsMoovingToWpListener(this::onDroneStartsMovingToWp);

        // The vehicle type is derived from the DJI model, and the container returns the model
        // connected under this serial number, which is then marked active.
        VehicleType vehicleType = ModelUtils.generateDroneType(droneModel);

        VehicleModel vehicleModel = vehicleModelContainer.connect(vehicleType, serialNumber);
        vehicleModel.droneInfo.active = true;
        // Copied from the new controller, so the flag follows the V1 or V2 choice made above.
        vehicleModel.droneInfo.isMissionUploadSupported = droneMissionControllerImpl.isMissionUploadSupported();

        Timber.i("OK, connected %s (%s)", vehicleType.toString(), serialNumber);

        // Rebuilt on each connection so commands reach the current mission controller.
        commandHandler = new VehicleCommandHandler(
                context,
                droneMissionControllerImpl,
                getJoystickController(),
                getCameraController());

        //Subscribe for updates about drone
        this.droneStateController.subscribeDjiProduct(aircraft);

        // Listeners are registered after the vehicle model is connected. Signal quality, onboard
        // messages and RC hardware state take the aircraft or its flight controller explicitly.
        batteryUpdateCallback.setUpKeyListeners();
        failsafeControllerDjiImpl.setUpKeyListeners();
        flightControllerUpdateCallback.setUpKeyListeners();
        obstacleAvoidanceUpdateCallback.setUpKeyListeners();
        rtkUpdateCallback.setUpKeyListeners();
        gimbalUpdateCallback.setUpKeyListeners();
        remoteControllerUpdateCallback.setUpKeyListeners();
        sdCardUpdateCallback.setUpKeyListeners();
        signalQualityUpdateCallback.setUpKeyListeners(aircraft);
        simulatorUpdateCallbackAndController.setUpKeyListeners();
        FlightController flightController = ((Aircraft) product).getFlightController();
        djiOnBoardMessageController.setUpKeyListeners(flightController);
        moveController.setUpKeyListeners();
        sensorController.setUpKeyListeners();

        ///Stream name
        String streamName = String.format("%s-%s", VehicleModelUtils.getVehicleName(vehicleModel.droneInfo.vehicleType, context), vehicleModel.droneInfo.serialNumber);
        // mediaStreamerContainer may be null; when present, old telemetry is cleared before the
        // autopilot type of the new vehicle is fed in.
        if (mediaStreamerContainer != null) {
            mediaStreamerContainer.clearTelemetry();
            mediaStreamerContainer.FeedTelemetry(MediaStreamer.TelemetryType.DESIGNATION_DUMBER, ToProtoUtils.getAutoPilotType(vehicleModel.droneInfo.vehicleType), true);
        }

        cameraSettingsController.subscribeToCameraChangedEvent();

        // Stored as vehicle name, a dash, then serial number. Example: name "Drone" and serial
        // "ABC1" give "Drone-ABC1".
        PrefsUtils.setString(vsmPrefs.prefs, "PREF_RTSPCLIENT_STREAM_NAME_KEY", streamName);

        rcHardwareStateCallback.setUpKeyListeners(aircraft);
        //Mobile controller location
        deviceLocationListener.updateModel();

        // Restores saved mission state only after the controller, model and listeners are in
        // place.
        droneMissionControllerImpl.tryLoadMissionState();

        beaconController.init(aircraft);

        // Raised last, so subscribers see a fully initialised bridge and vehicle model.
        raiseAircraftConnectedEvent(aircraft, vehicleModel);
    }

    private void startSimulator() {

        LatLong latLong = vsmPrefs.getSimulatorLatLon();

        //start simulator with last login point
        getSimulatorController().startSimulator(latLong, null, false);
    }

    /**
     * Notifies event subscribers first, then sends a general connection-change broadcast and the
     * specific connected broadcast on lbm.
     */
    private void raiseAircraftConnectedEvent(Aircraft aircraft, VehicleModel vehicleModel) {
        this.raiseAircraftConnected.invoke(new AircraftConnectedEventArgs(aircraft, vehicleModel));

        this.lbm.sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE"));
        this.lbm.sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTED"));
    }

    /**
     * Same order as the connected case, with the disconnected action as the second broadcast.
     */
    private void raiseAircraftDisconnectedEvent() {
        this.raiseAircraftDisconnected.invoke();
        this.lbm.sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE"));
        this.lbm.sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.VEHICLE_DISCONNECTED"));
    }

    /**
     * Forwards the mission controller's waypoint progress (waypoint id and uploaded id) to the UCS
     * connector.
     */
    private void onDroneStartsMovingToWp(int waypointId, int uploadedId) {
        ucsConnector.sendStartMovingToWp(waypointId, uploadedId);
    }

    /**
     * Also cancels a pending init, so a disconnect inside the two-second window prevents a late
     * connect. tryDispose ignores a null controller, so this runs even when no aircraft was ever
     * initialised.
     */
    private void disconnectDrone() {
        notificationManager.remove(MSG_ID_DRONE_INIT_FAILED);

        // Cancel a pending drone init, if any.
        if (droneInitFuture != null) {
            droneInitFuture.cancel(false);
            droneInitFuture = null;
        }

        Timber.i("Tear Down All Key Listeners...");
        for (GenericUpdateCallback updateCallback : updateCallbacks) {
            updateCallback.tearDownKeyListeners();
        }
        Timber.d("Drone connection lost, in DJISDKManager BaseProduct %s", DJISDKManager.getInstance().getProduct() == null ? "NULL" : "EXISTS");

        vehicleModelContainer.disconnect();
        aircraft = null;

        synchronized (droneMissionControllerLock) {
            tryDispose(droneMissionController);
            droneMissionController = null;
        }

        raiseAircraftDisconnectedEvent();
    }

    /**
     * Only AutoCloseable objects are closed. Exceptions are logged and swallowed so the caller's
     * teardown continues.
     */
    private void tryDispose(Object object) {
        if (object instanceof AutoCloseable) {
            try {
                ((AutoCloseable) object).close();
            } catch (Exception e) {
                Timber.e(e, "Object disposing failed.");
            }
        }
    }

    /**
     * Called only from onDestroy. Beyond releasing listeners it resets camera settings and
     * disposes RTK, which disconnectDrone does not do.
     */
    private void deInitDroneUpdate() {
        Timber.i("tearDownKeyListeners... (ALL)");
        batteryUpdateCallback.tearDownKeyListeners();
        failsafeControllerDjiImpl.tearDownKeyListeners();
        remoteControllerUpdateCallback.tearDownKeyListeners();
        gimbalUpdateCallback.tearDownKeyListeners();
        signalQualityUpdateCallback.tearDownKeyListeners();
        flightControllerUpdateCallback.tearDownKeyListeners();
        obstacleAvoidanceUpdateCallback.tearDownKeyListeners();
        rtkUpdateCallback.tearDownKeyListeners();
        simulatorUpdateCallbackAndController.tearDownKeyListeners();
        sdCardUpdateCallback.tearDownKeyListeners();
        djiOnBoardMessageController.tearDownKeyListeners();
        moveController.tearDownKeyListeners();

        cameraSettingsController.resetCameras();

        rtkController.DisposeRTK();
    }

    @Override
    public Aircraft getAircraftInstance() {
        return this.aircraft;
    }

    /**
     * Releases component listeners, then the KeyManager listeners, then stops the SDK connection
     * and destroys the SDK. Any exception from those SDK calls is logged and swallowed.
     */
    @Override
    public void onDestroy() {
        deInitDroneUpdate();
        tearDownKeyListeners();

        DJISDKManager sdkManager = DJISDKManager.getInstance();
        if (sdkManager != null) {
            //in some cases throw NullPointerException inside DJI library
            try {
                sdkManager.stopConnectionToProduct();
                sdkManager.destroy();
            } catch (Exception ignored) {
                Timber.i("DJISDKManager.getInstance().stopConnectionToProduct -> NullPointer again");
            }
        }
    }

    /**
     * The key manager can be null when the SDK never registered, and then there are no listeners
     * to remove.
     */
    private void tearDownKeyListeners() {
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();

        if (keyManager != null) {
            keyManager.removeListener(serialNumberKeyListener);
            keyManager.removeListener(connectionKeyListener);
        }
    }

    /**
     * Returns null when no aircraft is initialised.
     */
    @Override
    public DroneMissionController getDroneMissionController() {
        return droneMissionController;
    }

    @Override
    public FailsafeController getFailsafeController() {
        return this.failsafeControllerDjiImpl;
    }


    @Override
    public GimbalController getGimbalController() {
        return this.gimbalController;
    }

    @Override
    public CameraController getCameraController() {
        return this.cameraController;
    }

    @Override
    public CameraZoomController getCameraZoomController() {
        return this.cameraZoomController;
    }

    /**
     * Declared with the concrete DJI type, so callers get its implementation-specific methods.
     */
    @Override
    public CameraSettingsControllerDjiImpl getCameraSettingsController() {
        return this.cameraSettingsController;
    }

    @Override
    public RCHardwareStateCallback getRCHardwareStateCallback() {
        return rcHardwareStateCallback;
    }

    @Override
    public DeviceLocationListener getDeviceLocationListener() {
        return deviceLocationListener;
    }

    @Override
    public RTKController getRtkController() {
        return rtkController;
    }

    @Override
    public ObstacleDetectionController getObstacleDetectorController() {
        return obstacleDetectionController;
    }

    @Override
    public BeaconController getBeaconController() {
        return beaconController;
    }

    @Override
    public JoystickController getJoystickController() {
        return joystickController;
    }

    @Override
    public MoveController getMoveController() {
        return this.moveController;
    }

    /**
     * The simulator update callback also serves as the simulator controller.
     */
    @Override
    public SimulatorController getSimulatorController() {
        return simulatorUpdateCallbackAndController;
    }

    @Override
    public PayloadController getPayloadController() {
        return this.payloadController;
    }

    //region Service Methods

    public MyFlightControllerUpdateCallback getFlightControllerUpdateCallback() {
        // Public so this callback can be shared, as initDrone does when building either mission
        // controller.
        return flightControllerUpdateCallback;
    }

    /**
     * The field is updated before listeners run, so a listener calling getBaseStation sees the new
     * value. Listeners must not add or remove listeners from inside onChange, since the set is
     * being iterated on the same thread.
     */
    private void onBaseStationChange(BaseStation baseStation) {
        this.baseStation = baseStation;
        synchronized (onBaseStationChangeListeners) {
            for (OnBaseStationChangeListener listener : onBaseStationChangeListeners) {
                listener.onChange(baseStation);
            }
        }
    }

    /**
     * Synchronised on the set so registration cannot overlap an onBaseStationChange iteration.
     */
    @Override
    public void addBaseStationChangeListener(OnBaseStationChangeListener listener) {
        synchronized (onBaseStationChangeListeners) {
            onBaseStationChangeListeners.add(listener);
        }
    }

    @Override
    public void removeBaseStationChangeListener(OnBaseStationChangeListener listener) {
        synchronized (onBaseStationChangeListeners) {
            onBaseStationChangeListeners.remove(listener);
        }
    }

    /**
     * Runs on WORKER. The simulator is created once with a listener that rebroadcasts each action
     * on lbm. Every call re-initialises it at the saved simulator position, starts it, and sends a
     * connection-change broadcast.
     */
    @Override
    public void startModelSimulator() {
        WORKER.submit(() -> {
            if (vehicleSimulatorLazy == null) {
                VehicleSimulator.VehicleSimulatorListener vehicleSimulatorListener = action ->
                        this.lbm.sendBroadcast(new Intent(action));

                this.vehicleSimulatorLazy = new VehicleSimulator(this.vehicleModelContainer, vehicleSimulatorListener);
            }
            LatLong simulatorLatLon = this.vsmPrefs.getSimulatorLatLon();
            this.vehicleSimulatorLazy.init(simulatorLatLon);
            this.vehicleSimulatorLazy.start();

            this.lbm.sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE"));
        });
    }

    //endregion

    @Override
    public CommandHandler getCommandHandler() {
        // Null until the first initDrone; disconnectDrone does not clear it, so after a disconnect
        // it still returns the handler from the last connection.
        return commandHandler;
    }

    /**
     * Last base station reported by a component-change event, or null if none has arrived yet.
     */
    @Override
    public BaseStation getBaseStation() {
        return baseStation;
    }
}
