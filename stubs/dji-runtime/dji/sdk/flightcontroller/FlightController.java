// Run-time stand-in for the DJI SDK's dji.sdk.flightcontroller.FlightController: the stand-in
// aircraft's flight controller. It takes off (to 1.2 m), lands, goes home (flies to the home
// point and lands), keeps its state and pushes it to the state callback and through KeyManager.
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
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

    public synchronized void cancelGoHome(CommonCallbacks.CompletionCallback callback) {
        callback.onResult(state.isGoingHome() ? null : DJIError.COMMON_EXECUTION_FAILED);
    }

    // ---- stand-in hooks (not SDK members) ----

    /** Moves the aircraft and pushes its new position and height. */
    public synchronized void standInMoveTo(double latitude, double longitude, float altitude) {
        moveTo(latitude, longitude, altitude);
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
    }

    private static void push(String paramKey, Object value) {
        KeyManager.getInstance().standInPush(FlightControllerKey.create(paramKey), value);
    }
}
