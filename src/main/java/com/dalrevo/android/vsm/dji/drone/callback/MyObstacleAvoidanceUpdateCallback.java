/*
 * Tracks the nearest obstacle distance on each side of the vehicle from the SDK's vision detection
 * state. One key group subscribes to a single flight-assistant key. Each value names a sensor
 * position and its detection sectors, and the smallest valid sector distance is written to the
 * matching obstacleInfo field before a broadcast is queued on WORKER.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.MathUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;

import dji.common.flightcontroller.ObstacleDetectionSector;
import dji.common.flightcontroller.ObstacleDetectionSectorWarning;
import dji.common.flightcontroller.VisionDetectionState;
import dji.common.flightcontroller.VisionSensorPosition;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

public class MyObstacleAvoidanceUpdateCallback
        extends GenericUpdateCallback
        implements DjiSdkKeyGroup.Listener {

    private final static String[] KEYS = {
            FlightControllerKey.VISION_DETECTION_STATE
    };
    private final static Class<?>[] EXPECTED_TYPES = {
            VisionDetectionState.class
    };

    /**
     * The vision detection key is created through createFlightAssistantKey; any other key is
     * reported through AppUtils.unhandledSwitch and yields null.
     */
    private final DjiSdkKeyGroup flightControlKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
        @Override
        public DJIKey create(String paramKey) {
            if (FlightControllerKey.VISION_DETECTION_STATE.equals(paramKey)) {
                return FlightControllerKey.createFlightAssistantKey(paramKey);
            }
            AppUtils.unhandledSwitch(paramKey);
            return null;
        }
    };

    public MyObstacleAvoidanceUpdateCallback(LocalBroadcastManager broadcastManager, VehicleModelContainer vehicleModelContainer) {
        super(broadcastManager, vehicleModelContainer);
    }

    @Override
    public void setUpKeyListeners() {
        // Clears any earlier registration first; if no KeyManager is available, nothing is
        // registered afterwards.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (keyManager == null) return;

        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        flightControlKeyGroup.setUpKeyListeners(keyManager);
    }

    @Override
    public void tearDownKeyListeners() {
        flightControlKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onValueChange(String key, Object planeValue) {
        if (FlightControllerKey.VISION_DETECTION_STATE.equals(key)) {
            processVisionDetectionState((VisionDetectionState) planeValue);
        } else {
            AppUtils.unhandledSwitch(key);
        }
    }

    @Override
    public void onFailure(String key, String errorDescription) {
        //do nothing
    }

    /**
     * A null state or a missing model is ignored. Only the side named by the position is updated,
     * and the other three keep their last values. The broadcast is queued even when the position
     * falls to the unhandled default.
     */
    private void processVisionDetectionState(final VisionDetectionState state) {
        if (state == null) return;

        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel == null) return;

        VisionSensorPosition position = state.getPosition();
        state.getSystemWarning();
        ObstacleDetectionSector[] sectors = state.getDetectionSectors();

        switch (position) {
            case NOSE:
                vehicleModel.obstacleInfo.minFront = min(sectors);
                break;
            case LEFT:
                vehicleModel.obstacleInfo.minLeft = min(sectors);
                break;
            case RIGHT:
                vehicleModel.obstacleInfo.minRight = min(sectors);
                break;
            case TAIL:
                vehicleModel.obstacleInfo.minRear = min(sectors);
                break;
            default:
                AppUtils.unhandledSwitch(position.name());
        }

        WORKER.submit(() -> sendBroadcast(new Intent("com.dalrevo.android.model.vehicle.event.OBSTACLE_AVOIDANCE_UPDATED")));
    }

    /**
     * Returns null for a null array, or when every sector is INVALID or UNKNOWN. Valid distances
     * are folded with MathUtils.minOrNull starting from null, so with 3.2 and 2.0 from valid
     * sectors and 1.5 from an INVALID one, the 1.5 is never considered.
     */
    private static Float min(ObstacleDetectionSector[] sectors) {
        if (sectors == null) return null;

        Float min = null;
        for (int i = 0; i < sectors.length; i++) {
            ObstacleDetectionSectorWarning warningLevel = sectors[i].getWarningLevel();
            if (warningLevel == ObstacleDetectionSectorWarning.INVALID ||
                    warningLevel == ObstacleDetectionSectorWarning.UNKNOWN) continue;
            min = MathUtils.minOrNull(min, sectors[i].getObstacleDistanceInMeters());
        }

        return min;
    }
}
