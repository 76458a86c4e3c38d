// Run-time stand-in for the DJI SDK's dji.sdk.flightcontroller.FlightController: the stand-in
// aircraft's flight controller. It takes off (to 1.2 m), lands, goes home (flies to the home
// point and lands), keeps its state and pushes it to the state callback and through KeyManager.
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.simulator.InitializationData;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseComponent;

public class FlightController extends BaseComponent {
    /** Height the stand-in aircraft climbs to on takeoff, in metres. */
    public static final float STAND_IN_TAKEOFF_HEIGHT = 1.2f;

    private final FlightControllerState state = new FlightControllerState();
    private volatile FlightControllerState.Callback stateCallback;
    private FlightControlData lastControlData;
    private int goHomeHeight = 30;
    private volatile RTK rtk;
    private final java.util.List<Runnable> flightFollowers = new java.util.concurrent.CopyOnWriteArrayList<>();

    public FlightController(String serialNumber, String firmwareVersion, double latitude, double longitude) {
        super(0, serialNumber, firmwareVersion);
        state.setAircraftLocation(new LocationCoordinate3D(latitude, longitude, 0f));
        state.setHomeLocation(new LocationCoordinate2D(latitude, longitude));
        state.setHomeLocationSet(true);
        state.setSatelliteCount(12);
    }

    public FlightControllerState getState() {
        return state;
    }

    public void setStateCallback(FlightControllerState.Callback callback) {
        this.stateCallback = callback;
    }

    /** An RTK module where the model has one (see RTK.standInFor). */
    public boolean isRTKSupported() {
        return rtk != null;
    }

    public RTK getRTK() {
        return rtk;
    }

    /** The stand-in aircraft has no obstacle sensors. */
    public FlightAssistant getFlightAssistant() {
        return null;
    }

    /**
     * Takeoff finishes at once: the aircraft is placed at the takeoff height and the callback runs
     * before this returns, on the caller's thread, whereas the SDK's aircraft climbs over time and
     * reports its height through later state updates.
     */
    public synchronized void startTakeoff(CommonCallbacks.CompletionCallback callback) {
        if (state.areMotorsOn()) {
            callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        state.setMotorsOn(true);
        state.setFlying(true);
        moveTo(state.getAircraftLocation().getLatitude(), state.getAircraftLocation().getLongitude(), STAND_IN_TAKEOFF_HEIGHT);
        callback.onResult(null);
    }

    /**
     * Landing also finishes at once; the aircraft drops straight to altitude 0 before the callback
     * runs.
     */
    public synchronized void startLanding(CommonCallbacks.CompletionCallback callback) {
        if (!state.isFlying()) {
            callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        land();
        callback.onResult(null);
    }

    public synchronized void confirmLanding(CommonCallbacks.CompletionCallback callback) {
        startLanding(callback);
    }

    /**
     * Going home finishes within this call: the aircraft jumps to the home point at its current
     * altitude, ignoring the height set with setGoHomeHeightInMeters, then lands; the SDK's
     * aircraft flies home over time and can be cancelled on the way.
     */
    public synchronized void startGoHome(CommonCallbacks.CompletionCallback callback) {
        if (!state.isFlying()) {
            callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        state.setGoingHome(true);
        push(FlightControllerKey.IS_GOING_HOME, true);
        final LocationCoordinate2D home = state.getHomeLocation();
        moveTo(home.getLatitude(), home.getLongitude(), state.getAircraftLocation().getAltitude());
        land();
        state.setGoingHome(false);
        push(FlightControllerKey.IS_GOING_HOME, false);
        callback.onResult(null);
    }

    /**
     * Cancels nothing and only reports on the state; because startGoHome here clears the
     * going-home flag before it returns, this normally reports failure.
     */
    public synchronized void cancelGoHome(CommonCallbacks.CompletionCallback callback) {
        callback.onResult(state.isGoingHome() ? null : DJIError.COMMON_EXECUTION_FAILED);
    }

    /** The return-to-home height, 20 to 500 m. */
    public synchronized void setGoHomeHeightInMeters(int height, CommonCallbacks.CompletionCallback callback) {
        if (height < 20 || height > 500) {
            callback.onResult(DJIError.COMMON_PARAM_ILLEGAL);
            return;
        }
        goHomeHeight = height;
        callback.onResult(null);
    }

    public synchronized void setHomeLocation(LocationCoordinate2D home, CommonCallbacks.CompletionCallback callback) {
        if (home == null || !home.isValid()) {
            callback.onResult(DJIError.COMMON_PARAM_INVALID);
            return;
        }
        state.setHomeLocation(home);
        callback.onResult(null);
    }

    // ---- stand-in hooks (not SDK members) ----

    /** Fits the aircraft's RTK module (null: none). */
    public void standInSetRTK(RTK rtk) {
        this.rtk = rtk;
    }

    /** Runs the action each time the flight values go out: when the aircraft connects and at each move. */
    public void standInFollowFlight(Runnable action) {
        flightFollowers.add(action);
    }

    public synchronized int standInGoHomeHeight() {
        return goHomeHeight;
    }

    /** Moves the aircraft and pushes its new position and height. */
    public synchronized void standInMoveTo(double latitude, double longitude, float altitude) {
        moveTo(latitude, longitude, altitude);
    }

    /**
     * START_SIMULATOR with an InitializationData: the aircraft (on the ground) moves to the
     * simulator's start point and the simulator reads active.
     */
    public synchronized DJIError standInStartSimulator(Object... arguments) {
        if (arguments.length == 0 || !(arguments[0] instanceof InitializationData) || state.isFlying()) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        final InitializationData data = (InitializationData) arguments[0];
        state.setSatelliteCount(data.getSatelliteCount());
        state.setHomeLocation(data.getLocation());
        push(FlightControllerKey.SATELLITE_COUNT, data.getSatelliteCount());
        push(FlightControllerKey.HOME_LOCATION_LATITUDE, data.getLocation().getLatitude());
        push(FlightControllerKey.HOME_LOCATION_LONGITUDE, data.getLocation().getLongitude());
        moveTo(data.getLocation().getLatitude(), data.getLocation().getLongitude(), 0f);
        push(FlightControllerKey.IS_SIMULATOR_ACTIVE, true);
        return null;
    }

    public synchronized DJIError standInStopSimulator() {
        push(FlightControllerKey.IS_SIMULATOR_ACTIVE, false);
        return null;
    }

    /**
     * SEND_VIRTUAL_STICK_FLIGHT_CONTROL_DATA: accepted while virtual-stick control is enabled and
     * the aircraft flies; the stand-in keeps the last command (it does not move by it).
     */
    public synchronized DJIError standInVirtualStick(Object... arguments) {
        final Object enabled = KeyManager.getInstance().getValue(
                FlightControllerKey.create(FlightControllerKey.VIRTUAL_STICK_CONTROL_MODE_ENABLED));
        if (!Boolean.TRUE.equals(enabled) || !state.isFlying()) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        if (arguments.length == 0 || !(arguments[0] instanceof FlightControlData)) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        lastControlData = (FlightControlData) arguments[0];
        return null;
    }

    public synchronized FlightControlData standInLastControlData() {
        return lastControlData;
    }

    /** Pushes the whole state (serial number included) as the SDK does once a product connects. */
    public synchronized void standInPushState() {
        getSerialNumber(new CommonCallbacks.CompletionCallbackWith<String>() {
            @Override
            public void onSuccess(String serialNumber) {
                push(FlightControllerKey.SERIAL_NUMBER, serialNumber);
            }

            @Override
            public void onFailure(DJIError error) {
            }
        });
        push(FlightControllerKey.HOME_LOCATION_LATITUDE, state.getHomeLocation().getLatitude());
        push(FlightControllerKey.HOME_LOCATION_LONGITUDE, state.getHomeLocation().getLongitude());
        push(FlightControllerKey.SATELLITE_COUNT, state.getSatelliteCount());
        push(FlightControllerKey.IS_GOING_HOME, state.isGoingHome());
        push(FlightControllerKey.IS_SIMULATOR_ACTIVE, false);
        push(FlightControllerKey.IS_LANDING_CONFIRMATION_NEEDED, false);
        push(FlightControllerKey.IS_VIRTUAL_STICK_CONTROL_MODE_AVAILABLE, true);
        push(FlightControllerKey.VIRTUAL_STICK_CONTROL_MODE_ENABLED, false);
        push(FlightControllerKey.ATTITUDE_PITCH, 0.0);
        push(FlightControllerKey.ATTITUDE_ROLL, 0.0);
        push(FlightControllerKey.ATTITUDE_YAW, 0.0);
        push(FlightControllerKey.VELOCITY_X, 0f);
        push(FlightControllerKey.VELOCITY_Y, 0f);
        push(FlightControllerKey.VELOCITY_Z, 0f);
        pushFlight();
    }

    private void land() {
        moveTo(state.getAircraftLocation().getLatitude(), state.getAircraftLocation().getLongitude(), 0f);
        state.setFlying(false);
        state.setMotorsOn(false);
        pushFlight();
    }

    private void moveTo(double latitude, double longitude, float altitude) {
        state.setAircraftLocation(new LocationCoordinate3D(latitude, longitude, altitude));
        pushFlight();
    }

    private void pushFlight() {
        final LocationCoordinate3D location = state.getAircraftLocation();
        push(FlightControllerKey.ARE_MOTOR_ON, state.areMotorsOn());
        push(FlightControllerKey.IS_FLYING, state.isFlying());
        push(FlightControllerKey.AIRCRAFT_LOCATION, location);
        push(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE, location.getLatitude());
        push(FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE, location.getLongitude());
        push(FlightControllerKey.ALTITUDE, location.getAltitude());
        final FlightControllerState.Callback callback = stateCallback;
        if (callback != null) {
            callback.onUpdate(state);
        }
        for (Runnable follower : flightFollowers) {
            follower.run();
        }
    }

    private static void push(String paramKey, Object value) {
        KeyManager.getInstance().standInPush(FlightControllerKey.create(paramKey), value);
    }

    public interface OnboardSDKDeviceDataCallback {
        void onReceive(byte[] data);
    }

    private volatile OnboardSDKDeviceDataCallback onboardSDKDeviceDataCallback;
    /** The stand-in's onboard device: gets what the app sends; null while none is attached. */
    private volatile java.util.function.Consumer<byte[]> standInOnboardDevice;

    public boolean isOnboardSDKDeviceAvailable() {
        return standInOnboardDevice != null;
    }

    public void setOnboardSDKDeviceDataCallback(OnboardSDKDeviceDataCallback callback) {
        this.onboardSDKDeviceDataCallback = callback;
    }

    public void sendDataToOnboardSDKDevice(byte[] data, CommonCallbacks.CompletionCallback callback) {
        final java.util.function.Consumer<byte[]> device = standInOnboardDevice;
        if (device == null || data.length > 100) {
            callback.onResult(DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        device.accept(data.clone());
        callback.onResult(null);
    }

    /** Stand-in only: attaches (or, with null, detaches) the onboard device. */
    public void setStandInOnboardDevice(java.util.function.Consumer<byte[]> device) {
        this.standInOnboardDevice = device;
    }

    /** Stand-in only: the onboard device sends data to the app. */
    public void sendDataFromStandInOnboardDevice(byte[] data) {
        final OnboardSDKDeviceDataCallback callback = onboardSDKDeviceDataCallback;
        if (callback != null) {
            callback.onReceive(data.clone());
        }
    }
}
