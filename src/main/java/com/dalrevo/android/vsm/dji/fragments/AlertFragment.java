/*
 * Shows and hides warning banners through the application's notification manager, using three
 * fixed tags as slots: one critical slot and two minor slots. Subclasses supply setup() and
 * updateAlerts(), and both run once the view exists, in that order. Every show and hide call first
 * looks up the manager from the application context. When no manager is found, the call returns
 * without doing anything, so calls made before the fragment has a context have no effect.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevo.android.shared.app.WithNotificationManagerApplication;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

public abstract class AlertFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> {

    /**
     * Each tag names one slot in the notification manager. A show and a hide only pair up when
     * they pass the same tag, and passing the same tag to showOrUpdate again targets that slot
     * instead of adding a new key.
     */
    protected static final String NOTIFICATION_ALERT_FRAGMENT_CRITICAL = "NOTIFICATION_ALERT_FRAGMENT_CRITICAL";
    protected static final String NOTIFICATION_ALERT_FRAGMENT_MINOR = "NOTIFICATION_ALERT_FRAGMENT_MINOR";
    protected static final String NOTIFICATION_ALERT_FRAGMENT_MINOR_2 = "NOTIFICATION_ALERT_FRAGMENT_MINOR_2";

    @Override
    public final View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // setup() runs before updateAlerts() so a subclass can prepare its state before the first
        // alerts are computed from it.
        super.onViewCreated(view, savedInstanceState);
        setup();
        updateAlerts();
    }

    protected abstract void setup();

    protected abstract void updateAlerts();

    public final void hideCriticalMessage() {
        NotificationManager manager = getNotificationManager();
        if (manager == null) return;
        manager.remove(NOTIFICATION_ALERT_FRAGMENT_CRITICAL);
    }

    /**
     * Shortcut that leaves the critical banner non-closable.
     */
    public final void displayCriticalMessage(int iconResourceId, int stringResourceId, int commentResourceId) {
        displayCriticalMessage(iconResourceId, stringResourceId, commentResourceId, false);
    }

    /**
     * Unlike the minor banners, the critical banner carries a comment line and is not marked
     * small. It is still built as a WARNING type.
     */
    public final void displayCriticalMessage(int iconResourceId, int stringResourceId, int commentResourceId,
                                             boolean closable) {
        NotificationManager manager = getNotificationManager();
        if (manager == null) return;
        manager.showOrUpdate(NOTIFICATION_ALERT_FRAGMENT_CRITICAL,
                new NotificationDesc.Builder()
                        .withType(NotificationType.WARNING)
                        .withModern(true)
                        .withIcon(iconResourceId)
                        .withHeader(stringResourceId)
                        .withComment(commentResourceId)
                        .withClosable(closable)
                        .build()
        );
    }

    public final void hideMinorMessage() {
        NotificationManager manager = getNotificationManager();
        if (manager == null) return;
        manager.remove(NOTIFICATION_ALERT_FRAGMENT_MINOR);
    }

    public final void displayMinorMessage(int iconResourceId, int stringResourceId) {
        displayMinorMessage(iconResourceId, stringResourceId, false);
    }

    /**
     * Minor and minor-2 are two independent slots, so two small banners can be shown at once, and
     * each is hidden only by its own hide method.
     */
    public final void displayMinorMessage(int iconResourceId, int stringResourceId, boolean closable) {
        this.displayMinorNotification(NOTIFICATION_ALERT_FRAGMENT_MINOR, iconResourceId, stringResourceId, closable);
    }

    public final void displayMinorMessage2(int iconResourceId, int stringResourceId) {
        displayMinorMessage2(iconResourceId, stringResourceId, false);
    }

    public final void displayMinorMessage2(int iconResourceId, int stringResourceId, boolean closable) {
        this.displayMinorNotification(NOTIFICATION_ALERT_FRAGMENT_MINOR_2, iconResourceId, stringResourceId, closable);
    }

    /**
     * Accepts any tag, so callers can open slots beyond the two predefined minor ones. Banners
     * built here are small and have no comment line.
     */
    public final void displayMinorNotification(String tag, int iconResourceId, int stringResourceId, boolean closable) {
        NotificationManager manager = getNotificationManager();
        if (manager == null) return;
        manager.showOrUpdate(tag,
                new NotificationDesc.Builder()
                        .withType(NotificationType.WARNING)
                        .withModern(true)
                        .withIcon(iconResourceId)
                        .withHeader(stringResourceId)
                        .withClosable(closable)
                        .withSmall(true)
                        .build()
        );
    }

    public final void hideMinorMessage2() {
        NotificationManager manager = getNotificationManager();
        if (manager == null) return;
        manager.remove(NOTIFICATION_ALERT_FRAGMENT_MINOR_2);
    }

    /**
     * Returns null in two cases: when the inherited context is null, and when the application
     * object does not implement WithNotificationManagerApplication. Every caller checks for null
     * before using the result.
     */
    protected NotificationManager getNotificationManager() {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof WithNotificationManagerApplication) {
                return ((WithNotificationManagerApplication) applicationContext).getNotificationManager();
            }
        }
        return null;
    }

}
