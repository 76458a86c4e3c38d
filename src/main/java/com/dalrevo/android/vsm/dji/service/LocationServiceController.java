package com.dalrevo.android.vsm.dji.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.dalrevo.android.shared.app.WithNotificationManagerApplication;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.dalrevo.android.vsm.djishared.R;

import timber.log.Timber;

/**
 * The tablet's own location: starts the location updates the aircraft bridge feeds into the
 * model, and warns the user when the device's location service is off.
 */
public class LocationServiceController {

    /**
     * The key the warning is shown, updated and removed by, so at most one such warning exists.
     */
    private static final String NOTIFICATION_LOCATION_SERVICE_OFF = "NOTIFICATION_LOCATION_SERVICE_OFF";

    private final Context context;
    private final DroneBridge droneBridge;

    public LocationServiceController(final Context context, final DroneBridge droneBridge) {
        this.context = context;
        this.droneBridge = droneBridge;
    }

    /**
     * Starts the device location updates; nothing happens without a location permission. Call on a
     * thread with a looper (the main thread).
     */
    public void initLocation() {
        // Either fine or coarse location permission is enough. Without one, no updates start, and
        // nothing is reported beyond the log.
        if (!hasLocationPermission()) {
            Timber.w("initLocation: no location permission");
            return;
        }
        // The updates themselves are started through the aircraft bridge, which feeds the
        // locations into the model.
        droneBridge.submitLocationInit();
    }

    /**
     * Shows a notification while neither GPS nor network location is enabled on the device, and
     * removes it once one is.
     */
    public void checkerLocationService() {
        final NotificationManager notificationManager = getNotificationManager();
        // Without an application that provides a notification manager, the check does nothing, not
        // even the log line.
        if (notificationManager == null) {
            return;
        }
        if (isLocationServiceEnabled()) {
            // This runs on every check, so the warning goes away as soon as either provider is
            // back.
            notificationManager.remove(NOTIFICATION_LOCATION_SERVICE_OFF);
        } else {
            Timber.w("Location service is disabled");
            // The same key is used each time, so repeated checks update the one warning instead of
            // adding more. The user may close it.
            notificationManager.showOrUpdate(NOTIFICATION_LOCATION_SERVICE_OFF, new NotificationDesc.Builder()
                    .withType(NotificationType.WARNING)
                    .withHeader(R.string.location_service_off_header)
                    .withComment(R.string.location_service_off_text)
                    .withClosable(true)
                    .build());
        }
    }

    /**
     * Either the GPS or the network provider counts as enabled. A missing location manager counts
     * as off.
     */
    public boolean isLocationServiceEnabled() {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private NotificationManager getNotificationManager() {
        // The manager comes from the application, not from the given context, so an activity
        // context works too.
        final Context appContext = context.getApplicationContext();
        if (appContext instanceof WithNotificationManagerApplication) {
            return ((WithNotificationManagerApplication) appContext).getNotificationManager();
        }
        return null;
    }
}
