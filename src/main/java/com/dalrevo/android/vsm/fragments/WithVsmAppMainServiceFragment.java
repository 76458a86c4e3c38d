/*
 * Gives fragments that run against a VsmAppMainService a single hook, onDroneConnectionChanged,
 * for changes in the vehicle connection or the service connection. It reaches that hook two ways:
 * a broadcast receiver that listens only while the fragment is resumed, and the base class's
 * onServiceConnectionChanged callback. It also gives null-tolerant access to the vehicle model and
 * mission controller, and a helper that shows error notifications through the application's
 * notification manager.
 */
package com.dalrevo.android.vsm.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.shared.app.WithNotificationManagerApplication;
import com.dalrevo.android.shared.fragments.WithAppMainServiceFragment;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.vsm.R;
import com.dalrevo.android.vsm.drone.DroneMissionController;
import com.dalrevo.android.vsm.services.VsmAppMainService;

public abstract class WithVsmAppMainServiceFragment<T extends VsmAppMainService> extends WithAppMainServiceFragment<T> {
    /**
     * Holds the single action that superEventReceiver's switch handles; any action added here
     * needs a matching case.
     */
    private static final IntentFilter SUPER_INTENT_FILTER;

    static {
        SUPER_INTENT_FILTER = new IntentFilter();
        SUPER_INTENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE");
    }

    private final BroadcastReceiver superEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts that arrive outside the resumed state, so subclasses only react
            // while visible.
            if (!isResumed()) return;

            String action = intent.getAction();
            if (action == null) return;

            switch (action) {
                case "com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE": {
                    onDroneConnectionChanged();
                    break;
                }
                default: {
                    // Reached only if the filter gains an action without a case here.
                    throw new RuntimeException("Unhandled switch "+action);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so the receiver is live only
        // between resume and pause.
        getBroadcastManager().registerReceiver(superEventReceiver, SUPER_INTENT_FILTER);
    }

    @Override
    public void onPause() {
        getBroadcastManager().unregisterReceiver(superEventReceiver);

        super.onPause();
    }

    protected VehicleModel getVehicleModel() {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        VsmAppMainService mainService = this.appMainService;
        return (mainService == null) ? null : mainService.getVehicleModelContainer().getVehicleModel();
    }

    protected DroneMissionController getDroneMainController() {
        VsmAppMainService mainService = this.appMainService;
        return (mainService == null) ? null : mainService.getDroneMainController();
    }

    @Override
    public void onServiceConnectionChanged() {
        // A service connect or disconnect is routed to the same hook as a vehicle connection
        // change, so subclasses refresh in one place.
        onDroneConnectionChanged();
    }

    /**
     * Empty by default; subclasses override it to refresh their views.
     */
    protected void onDroneConnectionChanged() {
    }

    private NotificationManager getNotificationManager() {
        // Returns null when there is no context or the application does not implement
        // WithNotificationManagerApplication, and showError then does nothing.
        if (context==null) return null;
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof WithNotificationManagerApplication)) return null;
        WithNotificationManagerApplication withManagerApplication = (WithNotificationManagerApplication) appContext;
        return withManagerApplication.getNotificationManager();
    }

    public void showError(String notificationId, String header, String comment) {
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager==null) return;
        // Builds a closable error notification that closes after ten seconds, and passes the
        // caller's id with it to showOrUpdate.
        NotificationDesc desc = new NotificationDesc.Builder()
                .withModern(true)
                .withIcon(R.drawable.ic_notif_error)
                .withType(NotificationType.ERROR)
                .withHeader(header)
                .withComment(comment)
                .withClosable(true)
                .closeAfter10Seconds()
                .build();
        notificationManager.showOrUpdate(notificationId, desc);
    }
}
