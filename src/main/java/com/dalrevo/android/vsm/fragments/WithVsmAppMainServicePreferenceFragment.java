/*
 * Works like the plain-fragment variant for preference screens: a receiver active between onResume
 * and onPause, and service connection changes, both lead to the abstract onDroneConnectionChanged.
 * Subclasses must implement that method.
 */
package com.dalrevo.android.vsm.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.shared.fragments.WithAppMainServicePreferenceFragment;
import com.dalrevo.android.vsm.services.VsmAppMainService;

public abstract class WithVsmAppMainServicePreferenceFragment<T extends VsmAppMainService> extends WithAppMainServicePreferenceFragment<T> {
    private static final IntentFilter SUPER_INTENT_FILTER;

    static {
        SUPER_INTENT_FILTER = new IntentFilter();
        SUPER_INTENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE");
    }

    private final BroadcastReceiver superEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isResumed()) return;

            String action = intent.getAction();

            // A null action fails equals and falls into the throwing branch, giving "Unhandled
            // switch null".
            if ("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE".equals(action)) {
                onDroneConnectionChanged();
            }
            else {
                throw new RuntimeException("Unhandled switch "+action);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getBroadcastManager().registerReceiver(superEventReceiver, SUPER_INTENT_FILTER);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters after super.onPause, which is the reverse of the order the non-preference
        // variant uses.
        getBroadcastManager().unregisterReceiver(superEventReceiver);
    }

    public VehicleModel getVehicleModel() {
        // Returns null until the base class has a service instance.
        if (appMainService == null) return null;
        return appMainService.getVehicleModelContainer().getVehicleModel();
    }

    @Override
    protected void onServiceConnectionChanged() {
        onDroneConnectionChanged();
    }

    /**
     * Abstract here, so every concrete preference fragment must supply it.
     */
    protected abstract void onDroneConnectionChanged();
}
