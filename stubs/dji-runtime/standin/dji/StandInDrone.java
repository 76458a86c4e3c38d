// The stand-in aircraft behind the DJI SDK stand-in (no SDK class): an Aircraft with a flight
// controller, remote controller, camera, gimbal and battery, which a test or try connects to the
// program's own SDK manager callback once it has marked the SDK registered itself (the stand-in's
// registerApp always refuses). Its model is not MATRICE_300_RTK unless asked for.
package standin.dji;

import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.GimbalKey;
import dji.keysdk.KeyManager;
import dji.keysdk.ProductKey;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.camera.Lens;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.flightcontroller.RTK;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.mission.MissionControl;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class StandInDrone {
    public static final Model DEFAULT_MODEL = Model.PHANTOM_4_PRO_V2;
    public static final String SERIAL_NUMBER = "STANDIN0001";

    private final FlightController flightController;
    private final RemoteController remoteController = new RemoteController("STANDIN-RC-0001", "01.02.0300");
    private final Camera camera;
    private final Gimbal gimbal = new Gimbal(0, "STANDIN-GIMBAL-0001", "01.00.0100");
    private final Battery battery = new Battery(0, "STANDIN-BATTERY-0001", "01.00.0200");
    private final Aircraft aircraft;
    private StandInH20T h20t;

    /** The default model, its single-lens camera, at the given take-off point. */
    public StandInDrone(double latitude, double longitude) {
        this(DEFAULT_MODEL, "Stand-in Camera", latitude, longitude);
    }

    public StandInDrone(Model model, String cameraDisplayName, double latitude, double longitude) {
        this(model, cameraDisplayName, Collections.emptyList(), latitude, longitude);
    }

    /** A camera with the given lenses (none: a single-lens camera). */
    public StandInDrone(Model model, String cameraDisplayName, List<Lens> lenses, double latitude, double longitude) {
        flightController = new FlightController(SERIAL_NUMBER, "03.01.0000", latitude, longitude);
        flightController.standInSetRTK(RTK.standInFor(model, flightController));
        camera = new Camera(0, cameraDisplayName, lenses);
        aircraft = new Aircraft(model, "01.00.0700", flightController, remoteController,
                Collections.singletonList(camera), Collections.singletonList(gimbal), Collections.singletonList(battery));
    }

    /** A Matrice 300 RTK carrying a Zenmuse H20T (zoom, wide and thermal lenses, laser rangefinder). */
    public static StandInDrone matrice300WithH20T(double latitude, double longitude) {
        final StandInH20T h20t = new StandInH20T();
        final StandInDrone drone = new StandInDrone(Model.MATRICE_300_RTK, Camera.DisplayNameZenmuseH20T, h20t.lenses(), latitude, longitude);
        drone.h20t = h20t;
        return drone;
    }

    /** Clears what the DJI stand-in keeps between tests (static state lives on in a sandbox). */
    public static void resetStandIn() {
        KeyManager.getInstance().standInReset();
        DJISDKManager.standInReset();
        MissionControl.standInReset();
        StandInMissionFlight.reset();
    }

    public Aircraft aircraft() {
        return aircraft;
    }

    public FlightController flightController() {
        return flightController;
    }

    public Camera camera() {
        return camera;
    }

    public Gimbal gimbal() {
        return gimbal;
    }

    public Battery battery() {
        return battery;
    }

    public RemoteController remoteController() {
        return remoteController;
    }

    /** Connects to the callback the program handed to the stand-in's registerApp. */
    public void connect() {
        final DJISDKManager.SDKManagerCallback callback = DJISDKManager.getInstance().standInCallback();
        if (callback == null) {
            throw new IllegalStateException("The program has not called registerApp.");
        }
        connect(callback);
    }

    /**
     * Makes the aircraft the SDK's product, tells the callback (product, then each component),
     * serves the flight controller's actions through KeyManager and pushes the aircraft's values:
     * the connection, the serial number and the telemetry.
     */
    public void connect(DJISDKManager.SDKManagerCallback callback) {
        final KeyManager keyManager = KeyManager.getInstance();
        keyManager.standInOnAction(FlightControllerKey.create(FlightControllerKey.TAKE_OFF), args -> await(flightController::startTakeoff));
        keyManager.standInOnAction(FlightControllerKey.create(FlightControllerKey.START_LANDING), args -> await(flightController::startLanding));
        keyManager.standInOnAction(FlightControllerKey.create(FlightControllerKey.CONFIRM_LANDING), args -> await(flightController::confirmLanding));
        keyManager.standInOnAction(FlightControllerKey.create(FlightControllerKey.START_GO_HOME), args -> await(flightController::startGoHome));
        keyManager.standInOnAction(FlightControllerKey.create(FlightControllerKey.CANCEL_GO_HOME), args -> await(flightController::cancelGoHome));
        keyManager.standInOnAction(FlightControllerKey.create(FlightControllerKey.START_SIMULATOR), flightController::standInStartSimulator);
        keyManager.standInOnAction(FlightControllerKey.create(FlightControllerKey.STOP_SIMULATOR), args -> flightController.standInStopSimulator());
        keyManager.standInOnAction(FlightControllerKey.create(FlightControllerKey.SEND_VIRTUAL_STICK_FLIGHT_CONTROL_DATA), flightController::standInVirtualStick);
        keyManager.standInOnAction(GimbalKey.create(GimbalKey.ROTATE, gimbal.getIndex()), gimbal::standInRotate);
        // the lenses' values are known before the camera is reported
        if (h20t != null) {
            h20t.connect(camera.getIndex(), flightController, gimbal);
        }

        aircraft.standInSetConnected(true);
        DJISDKManager.getInstance().standInSetProduct(aircraft);
        callback.onProductConnect(aircraft);
        component(callback, BaseProduct.ComponentKey.FLIGHT_CONTROLLER, flightController);
        component(callback, BaseProduct.ComponentKey.REMOTE_CONTROLLER, remoteController);
        component(callback, BaseProduct.ComponentKey.CAMERA, camera);
        component(callback, BaseProduct.ComponentKey.GIMBAL, gimbal);
        component(callback, BaseProduct.ComponentKey.BATTERY, battery);

        keyManager.standInPush(ProductKey.create(ProductKey.CONNECTION), true);
        flightController.standInPushState();
        remoteController.standInPushState();
        camera.standInPushState();
        gimbal.standInPushState("STANDIN-GIMBAL-0001", "01.00.0100");
        battery.standInSetCharge(95, 15400, -1200);
    }

    /**
     * The product goes away: the connection reads false, the aircraft's serial number reads no
     * value until it connects again, and the callback is told.
     */
    public void disconnect(DJISDKManager.SDKManagerCallback callback) {
        aircraft.standInSetConnected(false);
        DJISDKManager.getInstance().standInSetProduct(null);
        KeyManager.getInstance().standInPush(ProductKey.create(ProductKey.CONNECTION), false);
        KeyManager.getInstance().standInPush(FlightControllerKey.create(FlightControllerKey.SERIAL_NUMBER), null);
        callback.onProductDisconnect();
    }

    private static void component(DJISDKManager.SDKManagerCallback callback, BaseProduct.ComponentKey key, BaseComponent component) {
        callback.onComponentChange(key, null, component);
    }

    private static DJIError await(java.util.function.Consumer<CommonCallbacks.CompletionCallback> action) {
        final CompletableFuture<DJIError> result = new CompletableFuture<>();
        action.accept(result::complete);
        return result.join();
    }
}
