package com.dalrevo.android.shared.app;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dalrevo.android.shared.ui.notification.NotificationListener;
import com.dalrevo.android.shared.ui.notification.NotificationManager;

/**
 * Application that owns the in-app notification manager. The manager edits its list on a
 * background thread and its listener delivers snapshots on the main thread.
 */
public abstract class WithNotificationManagerApplication extends Application {

    /**
     * The manager is a process-wide singleton (NotificationManager.initialise may run only once),
     * so an application created again in the same process keeps the first manager and listener.
     */
    private static NotificationListener sharedNotificationListener;

    private NotificationManager notificationManager;
    private NotificationListener notificationListener;

    @Override
    public void onCreate() {
        super.onCreate();

        // initialise may run only once per process. Application.onCreate runs on the main thread,
        // so this check and the creation do not race.
        if (NotificationManager.getInstance() == null) {
            // The thread is never quit, and it lives as long as the process.
            final HandlerThread notificationThread = new HandlerThread("notification.manager.thread");
            notificationThread.start();
            final Handler workHandler = new Handler(notificationThread.getLooper());
            // Listener events land on the main looper, so the UI can be updated directly.
            final Handler eventsHandler = new Handler(Looper.getMainLooper());

            // Kept static so a later Application instance gets the same listener the manager was
            // built with.
            sharedNotificationListener = new NotificationListener(workHandler, eventsHandler);
            NotificationManager.initialise(
                    new NotificationManager(workHandler, eventsHandler, sharedNotificationListener, getApplicationContext()));
        }
        // Read after initialise, so both branches end up with the instance.
        notificationManager = NotificationManager.getInstance();
        notificationListener = sharedNotificationListener;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public NotificationListener getNotificationListener() {
        return notificationListener;
    }
}
