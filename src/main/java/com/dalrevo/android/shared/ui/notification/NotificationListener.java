/*
 * Passes manager snapshots on to a changing set of listeners across two threads. Each snapshot is
 * first moved onto the work handler; then one task per registered listener is posted to the events
 * handler. Each listener gets its own copy of the list, so one listener changing it does not
 * affect the others. Registration and the fan-out loop synchronize on this object.
 */
package com.dalrevo.android.shared.ui.notification;

import android.os.Handler;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationListener implements NotificationManager.Listener {
    /**
     * A set, so adding the same listener twice still delivers each snapshot to it once.
     */
    private final Set<NotificationManager.Listener> listeners = new HashSet<>();
    private final Handler workHandler;
    private final Handler eventsHandler;

    public NotificationListener(Handler workHandler, Handler eventsHandler) {
        this.workHandler = workHandler;
        this.eventsHandler = eventsHandler;
    }

    public synchronized void addListener(NotificationManager.Listener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(NotificationManager.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifications(List<Pair<String, RenderedNotification>> data) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyUpdate(data);
            }
        });
    }

    private synchronized void notifyUpdate(List<Pair<String, RenderedNotification>> data) {
        for (NotificationManager.Listener listener : listeners) {
            eventsHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.notifications(new ArrayList<>(data));
                }
            });
        }
    }
}
