package com.dalrevo.android.vsm.dji.drone.callback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.android.model.utils.threads.ThreadUtils;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;

/**
 * Base of the aircraft update callbacks: each one watches a group of DJI keys while the aircraft is
 * connected, writes their values into the vehicle model and broadcasts the change.
 */
public abstract class GenericUpdateCallback {

    /**
     * One thread shared by all callbacks, so broadcasts leave in the order the values came.
     */
    public static final MyScheduledExecutorService WORKER = ThreadUtils.newSingleThreadScheduledExecutor(null, GenericUpdateCallback.class);

    /**
     * Protected so the subclasses read and update the model directly.
     */
    protected final VehicleModelContainer vehicleModelContainer;
    private final LocalBroadcastManager broadcastManager;

    protected GenericUpdateCallback(LocalBroadcastManager broadcastManager, VehicleModelContainer vehicleModelContainer) {
        this.broadcastManager = broadcastManager;
        this.vehicleModelContainer = vehicleModelContainer;
    }

    /**
     * The subclasses shown tear down first, so a repeated set-up leaves no old listeners.
     */
    public abstract void setUpKeyListeners();

    public abstract void tearDownKeyListeners();

    protected void sendBroadcast(Intent intent) {
        // Sends on the caller's thread; the subclasses post this to WORKER to keep the order.
        broadcastManager.sendBroadcast(intent);
    }
}
