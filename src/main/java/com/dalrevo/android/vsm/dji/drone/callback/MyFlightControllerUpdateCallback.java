/*
 * Registers one key group for fifteen flight controller keys and handles each change in
 * onValueChange. Each value is first forwarded as telemetry under its SDK key name, then written
 * into the matching part of the vehicle model, and fed to the media streamer when it is video
 * telemetry. For some keys it is also announced by a broadcast queued on the shared worker. A
 * position update joins the one new part with the stored latitude, longitude and satellite count,
 * and a velocity update joins the new component with the two cached ones.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;

import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 * Mirrors the flight controller's state (position, height, satellites, attitude, velocity, motors,
 * flying, home, take-off point) into the vehicle model, feeds the video telemetry and broadcasts
 * the changes.
 */
public class MyFlightControllerUpdateCallback extends GenericUpdateCallback implements DjiSdkKeyGroup.Listener {

    /**
     * KEYS and EXPECTED_TYPES are matched by index.
     */
    private static final String[] KEYS = {
            FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE,
            FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE,
            FlightControllerKey.ALTITUDE,
            FlightControllerKey.TAKEOFF_LOCATION_ALTITUDE,
            FlightControllerKey.SATELLITE_COUNT,
            FlightControllerKey.ATTITUDE_PITCH,
            FlightControllerKey.ATTITUDE_ROLL,
            FlightControllerKey.ATTITUDE_YAW,
            FlightControllerKey.VELOCITY_X,
            FlightControllerKey.VELOCITY_Y,
            FlightControllerKey.VELOCITY_Z,
            FlightControllerKey.ARE_MOTOR_ON,
            FlightControllerKey.IS_FLYING,
            FlightControllerKey.HOME_LOCATION_LATITUDE,
            FlightControllerKey.HOME_LOCATION_LONGITUDE
    };
    /**
     * These are in KEYS order, and the casts in onValueChange depend on them. For example,
     * ALTITUDE is a Float and the attitude angles are Double.
     */
    private static final Class<?>[] EXPECTED_TYPES = {
            Double.class,
            Double.class,
            Float.class,
            Float.class,
            Integer.class,
            Double.class,
            Double.class,
            Double.class,
            Float.class,
            Float.class,
            Float.class,
            Boolean.class,
            Boolean.class,
            Double.class,
            Double.class
    };

    /**
     * Created once in the constructor and reused on every set-up. Its create builds the flight
     * controller key for each name.
     */
    private final DjiSdkKeyGroup flightControllerKeyGroup;
    /**
     * May be null, in which case feedTelemetry skips the streamer.
     */
    private final MediaStreamerContainer mediaStreamerContainer;

    /**
     * Hold the last seen velocity components. Each velocity update writes all three to the model.
     * For example, x=2 arriving after y=1 and z=0 gives (2, 1, 0). They start at 0 and are not
     * reset on tear-down.
     */
    private volatile float velocityX = 0f;
    private volatile float velocityY = 0f;
    private volatile float velocityZ = 0f;

    public MyFlightControllerUpdateCallback(VehicleModelContainer vehicleModelContainer,
                                            MediaStreamerContainer mediaStreamerContainer,
                                            LocalBroadcastManager lbm) {
        super(lbm, vehicleModelContainer);
        this.mediaStreamerContainer = mediaStreamerContainer;
        this.flightControllerKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String key) {
                return FlightControllerKey.create(key);
            }
        };
    }

    @Override
    public void setUpKeyListeners() {
        // Tears the group down first, so a repeated set-up starts with no listeners.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        // Without a key manager the group stays torn down and no values arrive.
        if (keyManager == null) return;

        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        flightControllerKeyGroup.setUpKeyListeners(keyManager);
    }

    @Override
    public void tearDownKeyListeners() {
        flightControllerKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onValueChange(String key, Object newValue) {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        // Values that arrive before a vehicle model exists are dropped, telemetry included.
        if (vehicleModel == null) return;

        // The telemetry to the ground station is sent under the SDK's key names, with the SDK's values.
        vehicleModelContainer.TelemetryUpdated(key, newValue);

        if (FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE.equals(key)) {
            // Only latitude is new here. Longitude and satellite count are taken from the model,
            // so each of the three keys writes a full position.
            processPosition(vehicleModel, (Double) newValue, vehicleModel.position.gps.longitude, vehicleModel.position.gps.satNumber);
        } else if (FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE.equals(key)) {
            processPosition(vehicleModel, vehicleModel.position.gps.latitude, (Double) newValue, vehicleModel.position.gps.satNumber);
        } else if (FlightControllerKey.SATELLITE_COUNT.equals(key)) {
            processPosition(vehicleModel, vehicleModel.position.gps.latitude, vehicleModel.position.gps.longitude, (Integer) newValue);
        } else if (FlightControllerKey.ALTITUDE.equals(key)) {
            // Height above the take-off point, in metres.
            vehicleModel.position.setAltitude((Float) newValue);
            // The streamer gets the altitude as a double, while the model keeps the Float.
            feedTelemetry(MediaStreamer.TelemetryType.ALTITUDE, ((Float) newValue).doubleValue());
        } else if (FlightControllerKey.TAKEOFF_LOCATION_ALTITUDE.equals(key)) {
            vehicleModel.takeOffPosition.takeoff_altitude = ((Float) newValue).doubleValue();
            feedTelemetry(MediaStreamer.TelemetryType.TAKEOFF_ALTITUDE, ((Float) newValue).doubleValue());
        } else if (FlightControllerKey.ATTITUDE_PITCH.equals(key)) {
            vehicleModel.attitude.pitch = (Double) newValue;
            feedTelemetry(MediaStreamer.TelemetryType.PITCH, (Double) newValue);
        } else if (FlightControllerKey.ATTITUDE_ROLL.equals(key)) {
            vehicleModel.attitude.roll = (Double) newValue;
            feedTelemetry(MediaStreamer.TelemetryType.ROLL, (Double) newValue);
        } else if (FlightControllerKey.ATTITUDE_YAW.equals(key)) {
            vehicleModel.attitude.yaw = (Double) newValue;
            // Yaw is fed to the streamer as the heading.
            feedTelemetry(MediaStreamer.TelemetryType.HEADING, (Double) newValue);
        } else if (FlightControllerKey.VELOCITY_X.equals(key)) {
            velocityX = (Float) newValue;
            vehicleModel.speed.setValues(velocityX, velocityY, velocityZ);
        } else if (FlightControllerKey.VELOCITY_Y.equals(key)) {
            velocityY = (Float) newValue;
            vehicleModel.speed.setValues(velocityX, velocityY, velocityZ);
        } else if (FlightControllerKey.VELOCITY_Z.equals(key)) {
            velocityZ = (Float) newValue;
            vehicleModel.speed.setValues(velocityX, velocityY, velocityZ);
        } else if (FlightControllerKey.ARE_MOTOR_ON.equals(key)) {
            // Motors seen turning on after the app saw them off: the aircraft takes off from where
            // it stands. One first seen with its motors on keeps an unknown take-off position.
            final boolean armedKnown = !vehicleModel.vehicleState.isArmedUnknown();
            // The block runs only when setArmed returns true and the new value is on. The motor
            // broadcast is then sent whether or not the take-off position was taken.
            if (vehicleModel.vehicleState.setArmed((Boolean) newValue) && (Boolean) newValue) {
                // armedKnown was read before setArmed, so it reflects the state before this value.
                // The take-off broadcast is sent only when setValues returns true.
                if (armedKnown && vehicleModel.takeOffPosition.setValues(
                        vehicleModel.position.gps.latitude, vehicleModel.position.gps.longitude)) {
                    WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.TAKEOFF_POSITION_UPDATED")));
                }
                WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.MOTOR_TURNED_ON")));
            }
        } else if (FlightControllerKey.IS_FLYING.equals(key)) {
            vehicleModel.vehicleState.setFlying((Boolean) newValue);
        } else if (FlightControllerKey.HOME_LOCATION_LATITUDE.equals(key)) {
            vehicleModel.home.latitude = (Double) newValue;
            // Latitude and longitude each send their own broadcast. A single home change can
            // therefore announce two updates, and the first carries the new latitude with the old
            // longitude.
            WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.HOME_POSITION_UPDATED")));
        } else if (FlightControllerKey.HOME_LOCATION_LONGITUDE.equals(key)) {
            vehicleModel.home.longitude = (Double) newValue;
            WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.HOME_POSITION_UPDATED")));
        } else {
            // Any other key goes to the unhandled-switch helper, and its telemetry has already
            // gone out above.
            AppUtils.unhandledSwitch(key);
        }
    }

    /**
     * Writes all three GPS values, recomputes the fix, feeds latitude and longitude to the
     * streamer and queues one GPS broadcast. It runs for each of the latitude, longitude and
     * satellite keys.
     */
    @SuppressWarnings("deprecation")
    private void processPosition(VehicleModel vehicleModel, double latitude, double longitude, int satellites) {
        // The status follows the satellite count; the fix type is then derived from it.
        vehicleModel.position.gps.setValues(latitude, longitude, satellites);
        vehicleModel.position.gps.updateGPSFIX();
        feedTelemetry(MediaStreamer.TelemetryType.LATITUDE, latitude);
        feedTelemetry(MediaStreamer.TelemetryType.LONGITUDE, longitude);
        WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.GPS_VALUE_UPDATED")));
    }

    /**
     * Passes one value to the streamer, always with false as the last argument. It does nothing
     * when no container was given.
     */
    private void feedTelemetry(MediaStreamer.TelemetryType type, double value) {
        if (mediaStreamerContainer != null) {
            mediaStreamerContainer.FeedTelemetry(type, value, false);
        }
    }

    @Override
    public void onFailure(String key, String errorMessage) {
        // A key failure is only logged, and the model keeps its previous value for that key.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, errorMessage));
    }
}
