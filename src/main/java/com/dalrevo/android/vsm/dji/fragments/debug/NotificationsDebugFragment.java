/*
 * A debug screen with two buttons that shows or removes one notification through the application's
 * notification manager. onCreateView fills buttonIds before the layout is inflated. onViewCreated
 * makes this fragment the click listener of each of those buttons and looks up the five switches.
 * onClick reads the switches at click time to build the notification, and both buttons use one
 * fixed key, so Show and Hide always act on the same entry.
 */
package com.dalrevo.android.vsm.dji.fragments.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.dalrevo.android.shared.app.WithNotificationManagerApplication;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class NotificationsDebugFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> implements View.OnClickListener {
    /**
     * Key shared by showOrUpdate and remove, so this screen only ever touches this one
     * notification.
     */
    private static final String NOTIFICATION_DEBUG_NOTIFICATION = "NOTIFICATION_DEBUG_NOTIFICATION";

    /**
     * Filled in onCreateView and read in onViewCreated. onCreateView appends without clearing, so
     * if the view is created again for the same instance, each id appears twice and its button
     * gets the same listener set twice.
     */
    protected List<Integer> buttonIds = new ArrayList<>();
    private Switch vibrateSwitch;
    private Switch soundSwitch;
    private Switch closeableSwitch;
    private Switch successSwitch;
    private Switch smallSwitch;

    /**
     * The drone connection state has no effect on this screen.
     */
    @Override
    protected void onDroneConnectionChanged() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        buttonIds.addAll(Arrays.asList(
                R.id.buttonShow,
                R.id.buttonHide
        ));

        return inflater.inflate(R.layout.fragment_notifications_debug_widget, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every id in buttonIds must exist in fragment_notifications_debug_widget; a missing one
        // makes findViewById return null and the call throw.
        for (Integer id : this.buttonIds)
            view.findViewById(id).setOnClickListener(this);

        // The switches are only read in onClick, so they must be assigned here before any click
        // can arrive.
        this.vibrateSwitch = view.findViewById(R.id.switchVibrate);
        this.soundSwitch = view.findViewById(R.id.switchSound);
        this.closeableSwitch = view.findViewById(R.id.switchCloseable);
        this.successSwitch = view.findViewById(R.id.switchSuccess);
        this.smallSwitch = view.findViewById(R.id.switchSmall);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.buttonShow == id) {
            NotificationManager notificationManager = getNotificationManager();
            if (notificationManager == null) {
                Timber.w("NotificationManager is not available");
                return;
            }

            // Each flag is read when the button is pressed. For example, with success on and
            // vibrate and sound off, this builds a SUCCESS notification with null vibration and
            // null sound.
            notificationManager.showOrUpdate(NOTIFICATION_DEBUG_NOTIFICATION, new NotificationDesc.Builder()
                    .withType(this.successSwitch.isChecked()
                            ? NotificationType.SUCCESS
                            : NotificationType.WARNING)
                    .withModern(true)
                    .withHeader("Header")
                    .withComment("Comment")
                    .withIcon(R.drawable.ic_warning_black_24dp)
                    .withClosable(this.closeableSwitch.isChecked())
                    .withSmall(this.smallSwitch.isChecked())
                    .withVibration(this.vibrateSwitch.isChecked() ? 200 : null)
                    .withSound(this.soundSwitch.isChecked() ? R.raw.ucs_loss : null)
                    .build());
        } else if (R.id.buttonHide == id) {
            NotificationManager notificationManager = getNotificationManager();
            if (notificationManager == null) {
                Timber.w("NotificationManager is not available");
                return;
            }

            notificationManager.remove(NOTIFICATION_DEBUG_NOTIFICATION);
        } else {
            // Only the two ids from buttonIds are registered here, so any other view reaching this
            // listener fails loudly instead of being ignored.
            throw new RuntimeException("Unhandled switch ");
        }
    }

    /**
     * Returns null when the fragment has no context or the application does not implement
     * WithNotificationManagerApplication; both callers then log a warning and do nothing.
     */
    private NotificationManager getNotificationManager() {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof WithNotificationManagerApplication) {
                return ((WithNotificationManagerApplication) applicationContext).getNotificationManager();
            }
        }

        return null;
    }
}
