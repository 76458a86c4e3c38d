/*
 * Keeps the vehicle model's memory card in step with four camera SD card keys. The constructor
 * builds one DjiSdkKeyGroup whose create hook makes camera keys. setUpKeyListeners removes old
 * listeners and registers the group when the SDK has a KeyManager. Each reported value reaches
 * onValueChange, which writes it into the model's MemoryCard by key name.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.variables.MemoryCard;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;

import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 * Mirrors the main camera's SD card (inserted, remaining and total space in MB, photos left) into
 * the vehicle model.
 */
public class MySdCardUpdateCallback extends GenericUpdateCallback implements DjiSdkKeyGroup.Listener {

    /**
     * KEYS and EXPECTED_TYPES are matched by index.
     */
    private static final String[] KEYS = {
            CameraKey.SDCARD_IS_INSERTED,
            CameraKey.SDCARD_REMAINING_SPACE_IN_MB,
            CameraKey.SDCARD_TOTAL_SPACE_IN_MB,
            CameraKey.SDCARD_AVAILABLE_CAPTURE_COUNT
    };
    /**
     * The casts in onValueChange use these same classes; the capture count is a Long while both
     * space values are Integers.
     */
    private static final Class<?>[] EXPECTED_TYPES = {
            Boolean.class,
            Integer.class,
            Integer.class,
            Long.class
    };

    private final DjiSdkKeyGroup sdCardKeyGroup;

    public MySdCardUpdateCallback(VehicleModelContainer vehicleModelContainer, LocalBroadcastManager lbm) {
        super(lbm, vehicleModelContainer);
        this.sdCardKeyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
            @Override
            public DJIKey create(String key) {
                return CameraKey.create(key);
            }
        };
    }

    @Override
    public void setUpKeyListeners() {
        // Teardown comes before the KeyManager check, so a call made without a KeyManager still
        // leaves no listeners behind.
        tearDownKeyListeners();
        KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
        if (keyManager == null) return;

        Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
        sdCardKeyGroup.setUpKeyListeners(keyManager);
    }

    @Override
    public void tearDownKeyListeners() {
        sdCardKeyGroup.tearDownKeyListeners();
    }

    @Override
    public void onValueChange(String key, Object newValue) {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        // Values that arrive before a model exists are dropped, not kept for later.
        if (vehicleModel == null) return;
        MemoryCard memoryCard = vehicleModel.memoryCard;

        if (CameraKey.SDCARD_IS_INSERTED.equals(key)) {
            // setValues takes all three card values at once, so the two not being reported are
            // passed back unchanged. For example, a remaining-space value of 512 keeps available
            // and totalSize and replaces only remainSize with 512.
            memoryCard.setValues((Boolean) newValue, memoryCard.remainSize, memoryCard.totalSize);
        } else if (CameraKey.SDCARD_REMAINING_SPACE_IN_MB.equals(key)) {
            memoryCard.setValues(memoryCard.available, (Integer) newValue, memoryCard.totalSize);
        } else if (CameraKey.SDCARD_TOTAL_SPACE_IN_MB.equals(key)) {
            memoryCard.setValues(memoryCard.available, memoryCard.remainSize, (Integer) newValue);
        } else if (CameraKey.SDCARD_AVAILABLE_CAPTURE_COUNT.equals(key)) {
            // The capture count is not one of the three setValues arguments, so it is written
            // directly.
            memoryCard.remainCaptureCount = (Long) newValue;
        } else {
            // Unhandled keys are passed to AppUtils and nothing in the model changes.
            AppUtils.unhandledSwitch(key);
        }
    }

    @Override
    public void onFailure(String key, String errorMessage) {
        Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, errorMessage));
    }
}
