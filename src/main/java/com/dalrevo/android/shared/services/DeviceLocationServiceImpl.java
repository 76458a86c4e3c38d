/*
 * Feeds the device's own location into the shared DeviceModel. The constructor registers one
 * listener with the GPS provider and one with the network provider; each fix is written into
 * whatever model the DeviceModelContainer holds at that moment, followed by a local broadcast.
 * Fixes are dropped while the container holds no model, since this class never connects it.
 * onDestroy unregisters both listeners and disconnects the container.
 */
package com.dalrevo.android.shared.services;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.device.DeviceModel;
import com.dalrevo.android.model.device.DeviceModelContainer;

import timber.log.Timber;

public class DeviceLocationServiceImpl implements DeviceLocationService {
    /**
     * Passed as requestLocationUpdates' minimum time between updates, in milliseconds.
     */
    private static final int LOCATION_INTERVAL = 1000;
    /**
     * Minimum distance in meters the device must move before another update is delivered.
     */
    private static final float LOCATION_DISTANCE = 10f;

    private Context context;
    private LocalBroadcastManager broadcastManager;
    private final DeviceModelContainer deviceModelContainer;

    private LocationManager mLocationManager = null;
    /**
     * Index 0 is the GPS listener and index 1 the network listener; init relies on this order when
     * registering them.
     */
    private LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    public DeviceLocationServiceImpl(
            Context context,
            LocalBroadcastManager broadcastManager,
            DeviceModelContainer deviceModelContainer) {

        this.context = context;
        this.broadcastManager = broadcastManager;
        this.deviceModelContainer = deviceModelContainer;
        // Called from the constructor, so updates can start arriving before the caller has
        // finished setting up.
        init();
    }

    private void init() {
        Timber.i("initializing DeviceLocationService");

        if (mLocationManager == null) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        // Without a LocationManager no listener is registered, and onDestroy later skips removal
        // because the field stays null.
        if (mLocationManager == null) {
            Timber.w("LocationManager is null");
            return;
        }

        // Each provider is registered in its own try block, so a missing permission or absent
        // provider on one does not stop the other from being registered.
        try {
            // Each listener is registered on the provider it was created for.
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    LOCATION_INTERVAL,
                    LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (SecurityException ex) {
            // A device without the ACCESS_FINE_LOCATION permission
            Timber.e(ex, "fail to request location update, ignore");
        } catch (IllegalArgumentException ex) {
            Timber.e(ex, "network provider does not exist, %s", ex.getMessage());
        }

        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    LOCATION_INTERVAL,
                    LOCATION_DISTANCE,
                    mLocationListeners[1]);
        } catch (SecurityException ex) {
            // A device without the ACCESS_FINE_LOCATION permission
            Timber.e(ex, "fail to request location update, ignore");
        } catch (IllegalArgumentException ex) {
            Timber.e(ex, "network provider does not exist, %s", ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed even if only one was registered; each removal has its own try
        // so one failure does not skip the other.
        if (mLocationManager != null) {
            for (LocationListener locationListener : mLocationListeners) {
                try {
                    mLocationManager.removeUpdates(locationListener);
                } catch (Exception ex) {
                    Timber.e(ex, "fail to remove location listener, ignore");
                }
            }
        }

        // Clears the model after unregistering, so any callback still in flight finds no model and
        // returns early.
        deviceModelContainer.disconnect();
    }

    /**
     * Named like the Android interface it implements, so references to the platform type inside
     * this file must be fully qualified.
     */
    private class LocationListener implements android.location.LocationListener
    {
        public LocationListener(String provider)
        {
            Timber.e("LocationListener %s", provider);
        }

        @Override
        public void onLocationChanged(@NonNull Location location)
        {
            // The container's model is read once into a local because it can be set to null by
            // another thread between the check and the update.
            DeviceModel deviceModel = DeviceLocationServiceImpl.this.deviceModelContainer.getDeviceModel();
            if (deviceModel == null)
            {
                return;
            }

            deviceModel.updateLocation(
                    location.getLatitude(),
                    location.getLongitude());

            // The broadcast carries no extras; receivers must read the new position from the
            // DeviceModel, where getValidPosition returns null until both coordinates are set.
            broadcastManager.sendBroadcast(new Intent("com.dalrevo.android.model.device.event.LOCATION_VALUE_UPDATED"));
        }

        @Override
        public void onProviderDisabled(@NonNull String provider)
        {
            // Provider state changes are only logged; registrations stay in place.
            Timber.e("onProviderDisabled: %s", provider);
        }

        @Override
        public void onProviderEnabled(@NonNull String provider)
        {
            Timber.e("onProviderEnabled: %s", provider);
        }

        @Override
        public void onStatusChanged(@NonNull String provider, int status, Bundle extras)
        {
            Timber.e("onStatusChanged: %s", provider);
        }
    }
}
