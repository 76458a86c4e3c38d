/*
 * Keeps the shared vehicle model's gimbal state in step with DJI SDK key updates. A key group
 * subscribes to gimbal attitude, capabilities, firmware, serial number and the flight controller's
 * yaw, and hands every value to onValueChange. Attitude updates are written to the model, fed to
 * the media streamer and broadcast. Capability updates reset the attitude and record the range of
 * each axis. In simulator mode the gimbal yaw is rebuilt from a baseline taken on first use plus
 * the vehicle's yaw, so lastKnownGimbalYaw and gimbalYawOnSimulator are shared by the attitude and
 * vehicle-yaw paths.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.dto.MinMaxInt;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;

import dji.common.gimbal.Attitude;
import dji.common.gimbal.CapabilityKey;
import dji.common.util.DJIParamMinMaxCapability;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.GimbalKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.HashMap;

import timber.log.Timber;

public class MyGimbalUpdateCallback extends GenericUpdateCallback implements DjiSdkKeyGroup.Listener {

    /**
     * Key names to subscribe to; EXPECTED_TYPES gives the value class for each key at the same
     * index, so the two arrays must be edited together.
     */
    private final static String[] KEYS = {
            GimbalKey.ATTITUDE_IN_DEGREES,
            FlightControllerKey.ATTITUDE_YAW,
            GimbalKey.CAPABILITIES,
            GimbalKey.FIRMWARE_VERSION,
            GimbalKey.SERIAL_NUMBER
    };
    private final static Class<?>[] EXPECTED_TYPES = {
            Attitude.class,
            Double.class,
            HashMap.class,
            String.class,
            String.class
    };

    /**
     * Owns the SDK listeners for KEYS; this callback is passed in as its Listener, so values come
     * back through onValueChange and onFailure.
     */
    private final DjiSdkKeyGroup gimbalKeyGroup;

    /**
     * May be null, in which case attitude updates skip telemetry feeding.
     */
    private MediaStreamerContainer mediaStreamerContainer;

    //used only by simulator
    private float lastKnownGimbalYaw = 0f;

    //used only by simulator
    private Float gimbalYawOnSimulator = null;

    /**
     * Result of the latest setValues call, checked right after it to decide whether to broadcast;
     * both processAttitude and processVehicleYaw overwrite it.
     */
    private boolean updated = false;

    public MyGimbalUpdateCallback(VehicleModelContainer vehicleModelContainer
            , MediaStreamerContainer mediaStreamerContainer
            , LocalBroadcastManager broadcastManager) {
        super(broadcastManager, vehicleModelContainer);
        this.mediaStreamerContainer = mediaStreamerContainer;
        // Attitude, capabilities, firmware and serial keys are created in the gimbal namespace and
        // the yaw key in the flight controller namespace; any other key is reported through
        // AppUtils.unhandledSwitch and yields null.
        this.gimbalKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String paramKey) {
                if (GimbalKey.ATTITUDE_IN_DEGREES.equals(paramKey)
                        || GimbalKey.CAPABILITIES.equals(paramKey)
                        || GimbalKey.FIRMWARE_VERSION.equals(paramKey)
                        || GimbalKey.SERIAL_NUMBER.equals(paramKey)) {
                    return GimbalKey.create(paramKey);
                }
                if (FlightControllerKey.ATTITUDE_YAW.equals(paramKey)) {
                    return FlightControllerKey.create(paramKey);
                }

                AppUtils.unhandledSwitch(paramKey);
                return null;
            }
        };
    }

    @Override
    public void setUpKeyListeners() {
        // Clears any earlier registration before registering again.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        // Without a KeyManager nothing is registered, and the teardown above has already run, so
        // no updates arrive until this is called again.
        if (keyManager == null) return;

        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        gimbalKeyGroup.setUpKeyListeners(keyManager);
    }

    @Override
    public void tearDownKeyListeners() {
        gimbalKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onValueChange(String key, Object planeValue) {
        // Updates are dropped while no vehicle model exists, including firmware and serial values.
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel == null) return;

        if (GimbalKey.ATTITUDE_IN_DEGREES.equals(key)) {
            Attitude attitude = (Attitude) planeValue;
            processAttitude(vehicleModel, attitude);
            // Pitch, roll and yaw go to the streamer as relative sensor angles; only the roll call
            // passes true as its last argument.
            if(mediaStreamerContainer!=null) {
                mediaStreamerContainer.FeedTelemetry(MediaStreamer.TelemetryType.SENSOR_RELATIVE_AZIMUTH, Double.valueOf(attitude.getYaw()), false);
                mediaStreamerContainer.FeedTelemetry(MediaStreamer.TelemetryType.SENSOR_RELATIVE_ELEVATION, Double.valueOf(attitude.getPitch()), false);
                mediaStreamerContainer.FeedTelemetry(MediaStreamer.TelemetryType.SENSOR_RELATIVE_ROLL, Double.valueOf(attitude.getRoll()), true);
            }
        } else if (FlightControllerKey.ATTITUDE_YAW.equals(key)) {
            // The delivered yaw value itself is not read; processVehicleYaw takes the vehicle yaw
            // from the model.
            processVehicleYaw(vehicleModel);
        } else if (GimbalKey.CAPABILITIES.equals(key)) {
            processCapabilities((HashMap) planeValue);
        } else if (GimbalKey.FIRMWARE_VERSION.equals(key)) {
            vehicleModel.gimbalAttitude.firmwareVersion = (String) planeValue;
        } else if (GimbalKey.SERIAL_NUMBER.equals(key)) {
            vehicleModel.gimbalAttitude.serialNumber = (String) planeValue;
        } else {
            AppUtils.unhandledSwitch(key);
        }
    }

    @Override
    public void onFailure(String key, String errorDescription) {
        // Failures are only logged; the model keeps its previous gimbal values.
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, errorDescription));
    }

    /**
     * A null map, or an axis that is missing or unsupported, leaves that axis null; min and max
     * are truncated to int, so a range of -90.5..30.0 becomes -90..30.
     */
    private void processCapabilities(HashMap capabilities) {
        MinMaxInt pitchCapability = null;
        MinMaxInt rollCapability = null;
        MinMaxInt yawCapability = null;

        if (capabilities != null) {
            DJIParamMinMaxCapability pitch = (DJIParamMinMaxCapability) capabilities.get(CapabilityKey.ADJUST_PITCH);
            if (pitch != null && pitch.isSupported()) {
                pitchCapability = new MinMaxInt(pitch.getMin().intValue(), pitch.getMax().intValue());
            }

            DJIParamMinMaxCapability roll = (DJIParamMinMaxCapability) capabilities.get(CapabilityKey.ADJUST_ROLL);
            if (roll != null && roll.isSupported()) {
                rollCapability = new MinMaxInt(roll.getMin().intValue(), roll.getMax().intValue());
            }

            DJIParamMinMaxCapability yaw = (DJIParamMinMaxCapability) capabilities.get(CapabilityKey.ADJUST_YAW);
            if (yaw != null && yaw.isSupported()) {
                yawCapability = new MinMaxInt(yaw.getMin().intValue(), yaw.getMax().intValue());
            }
        }

        Timber.i("gimbal.getCapabilities RESULT: pitch [%s], roll [%s], yaw [%s]"
                , pitchCapability == null ? "- NA -" : pitchCapability.min + ".." + pitchCapability.max
                , rollCapability == null ? "- NA -" : rollCapability.min + ".." + rollCapability.max
                , yawCapability == null ? "- NA -" : yawCapability.min + ".." + yawCapability.max
        );

        // The log line above is written even when no model exists, but the model is then left
        // untouched and nothing is broadcast.
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel == null) return;

        // The stored attitude is zeroed before the new ranges are set, and the gimbal counts as
        // supported when at least one axis has a range.
        vehicleModel.gimbalAttitude.setValues(0d, 0d, 0d);
        vehicleModel.gimbalAttitude.pitchCapability = pitchCapability;
        vehicleModel.gimbalAttitude.rollCapability = rollCapability;
        vehicleModel.gimbalAttitude.yawCapability = yawCapability;
        vehicleModel.gimbalAttitude.isSupported = pitchCapability != null
                || rollCapability != null
                || yawCapability != null;

        // Queued on WORKER and sent even when every axis is null.
        WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.GIMBAL_CAPABILITIES_UPDATED")));
    }

    /**
     * Outside simulator mode the reported angles are stored as they are and the baseline is
     * cleared. In simulator mode the first attitude sets the baseline, and yaw becomes gimbal yaw
     * plus vehicle yaw minus baseline, passed through MathUtils.toPlusMinus180: with baseline 10,
     * gimbal yaw 30 and vehicle yaw 170 the sum is 190 before that call.
     */
    private void processAttitude(VehicleModel vehicleModel, Attitude attitude) {
        if (vehicleModel == null) return;

        // Stored in both modes so that a later vehicle-yaw update can recompute the simulated yaw
        // without a fresh attitude.
        lastKnownGimbalYaw = attitude.getYaw();
        if (vehicleModel.vehicleState.isSimulatorMode) {
            if (gimbalYawOnSimulator == null) {
                gimbalYawOnSimulator = lastKnownGimbalYaw;
            }
            updated = vehicleModel.gimbalAttitude.setValues(
                    attitude.getPitch()
                    , attitude.getRoll()
                    , MathUtils.toPlusMinus180(attitude.getYaw() + vehicleModel.attitude.yaw - gimbalYawOnSimulator)
            );
        } else {
            updated = vehicleModel.gimbalAttitude.setValues(
                    attitude.getPitch()
                    , attitude.getRoll()
                    , attitude.getYaw()
            );
            gimbalYawOnSimulator = null;
        }

        if (updated) {
            WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.GIMBAL_ATTITUDE_UPDATED")));
        }
    }

    /**
     * Recomputes the simulated gimbal yaw when the vehicle turns, keeping the stored pitch and
     * roll. If no attitude has arrived yet, lastKnownGimbalYaw is still 0 and becomes the
     * baseline. Outside simulator mode it only clears the baseline, so the next simulator session
     * captures a new one.
     */
    private void processVehicleYaw(VehicleModel vehicleModel) {
        if (!vehicleModel.vehicleState.isSimulatorMode) {
            gimbalYawOnSimulator = null;
            return;
        }
        if (gimbalYawOnSimulator == null) {
            gimbalYawOnSimulator = lastKnownGimbalYaw;
        }
        updated = vehicleModel.gimbalAttitude.setValues(
                vehicleModel.gimbalAttitude.pitch
                , vehicleModel.gimbalAttitude.roll
                , MathUtils.toPlusMinus180(lastKnownGimbalYaw - gimbalYawOnSimulator + vehicleModel.attitude.yaw)
        );

        if (updated) {
            WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.GIMBAL_ATTITUDE_UPDATED")));
        }
    }
}
