/*
 * Keeps the ordered list of transient notifications and publishes a rendered snapshot after every
 * change. The public mutating calls only post work to the work handler, so changes to
 * notificationsOrder, idToNotification and counter run in sequence there; each snapshot of id and
 * rendered pairs is posted to the events handler for the listener. An insertion may schedule a
 * timed removal, a delayed sound reset and a one-shot close-event subscription. A single instance
 * is held process-wide through initialise.
 */
package com.dalrevo.android.shared.ui.notification;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.dalrevo.android.shared.R;
import com.dalrevo.common.events.EventWithArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Use it only for simple and transient notifications.
 * This class is not supposed to be used for any persistent notifications and messaging.
 */

public class NotificationManager {
    /**
     * Delay in milliseconds before resetting a sound that has no explicit duration.
     */
    static final long SOUND_DURATION = 2000;

    private static NotificationManager _instance = null;

    /**
     * May be called only once: a second call throws, even with the same instance. Before it,
     * getInstance returns null.
     */
    public static NotificationManager initialise(NotificationManager instance) {
        if (_instance != null) {
            throw new IllegalStateException("The singleton is already initialized.");
        }
        _instance = instance;
        return instance;
    }

    public static NotificationManager getInstance() {
        return _instance;
    }

    private final CopyOnWriteArrayList<Notification> notificationsOrder = new CopyOnWriteArrayList<>();
    /**
     * Read-only view handed out by getActiveNotifications. The copy-on-write list lets other
     * threads iterate it while the work handler changes it.
     */
    private final List<Notification> activeNotifications = Collections.unmodifiableList(notificationsOrder);
    private final Map<String, Notification> idToNotification = new HashMap<>();
    private final Handler workHandler;
    private final Handler eventsHandler;
    private final Listener listener;
    private final Context context;
    /**
     * Touched only inside tasks posted to the work handler, so generated ids are unique without
     * locking.
     */
    private int counter = 0;

    public NotificationManager(Handler workHandler, Handler eventsHandler, Listener listener, Context context) {
        this.workHandler = workHandler;
        this.eventsHandler = eventsHandler;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Unlike showOrUpdate, an existing entry with the same id is removed and the new one is
     * appended at the end, which publishes two snapshots.
     */
    public void add(String id, NotificationDesc message) {
        workHandler.post(() -> {
            String realId = convertId(id);
            if (idToNotification.containsKey(realId)) {
                removeAndNotify(realId);
            }
            insertAndNotify(message, realId, notificationsOrder.size());
        });
    }

    public void showOrUpdate(String id, NotificationDesc newNotification) {
        workHandler.post(() -> {
            String realId = convertId(id);
            if (idToNotification.containsKey(realId)) {
                // Keeps the old position so the replacement stays in place. removeNotification
                // does not publish, so only one snapshot goes out.
                int position = getPosition(realId);
                removeNotification(realId);
                insertAndNotify(newNotification, realId, position);
            } else {
                insertAndNotify(newNotification, realId, notificationsOrder.size());
            }
        });
    }

    public void remove(String id) {
        workHandler.post(() -> removeAndNotify(convertId(id)));
    }

    /**
     * Cancels the close-event subscriptions before dropping the entries. Pending timers and sound
     * resets then find no entry and do nothing, unless the id has been reused.
     */
    public void clearAll() {
        workHandler.post(() -> {
            boolean wasNonEmpty = !notificationsOrder.isEmpty();
            for (Notification notification : notificationsOrder) {
                if (notification.closeEventSubscription != null) {
                    notification.closeEventSubscription.cancel();
                    notification.closeEventSubscription = null;
                }
            }
            notificationsOrder.clear();
            idToNotification.clear();
            // No snapshot is published when there was nothing to clear.
            if (wasNonEmpty) {
                notifyState();
            }
        });
    }

    public void receiveState() {
        workHandler.post(this::notifyState);
    }

    /**
     * Takes an id that is already converted, as it appears in published snapshots, so convertId is
     * not applied. Unknown ids are ignored.
     */
    void removeRendered(String id) {
        workHandler.post(() -> {
            if (idToNotification.containsKey(id)) {
                removeAndNotify(id);
            }
        });
    }

    private String convertId(String id) {
        // A null id gets a fresh generated id, so each such call adds a new notification. Caller
        // ids get a different prefix, so they cannot collide with generated ones. For example,
        // add(null, d) twice gives internal_0 and internal_1, and add("gps", d) gives
        // external_gps.
        return id == null ? "internal_" + counter++ : "external_" + id;
    }

    private int getPosition(String id) {
        // Returns -1 for an unknown id; callers check containsKey first.
        return notificationsOrder.indexOf(idToNotification.get(id));
    }

    private void notifyState() {
        // Every change re-renders every notification on the work thread, resolving strings and
        // drawables with the stored context.
        List<Pair<String, RenderedNotification>> data = new ArrayList<>();
        for (Notification notification : notificationsOrder) {
            data.add(Pair.create(notification.id, renderedNotification(notification.info)));
        }
        eventsHandler.post(() -> listener.notifications(data));
    }

    private void insertAndNotify(NotificationDesc info, String id, Integer position) {
        Notification notification = new Notification(id, info);
        // The position must lie between 0 and the size. The remove-then-insert paths stay in range
        // because the list shrank by one before the old index is reused.
        notificationsOrder.add(position, notification);
        idToNotification.put(id, notification);
        if (info.closeAfterMillis != null) {
            registerTimer(notification, info.closeAfterMillis);
        }
        // if sound is singular or limited in time, needs to be reset
        if (info.soundType == NotificationSoundType.SINGLE || info.soundDuration != null) {
            // The delay is soundDuration if it is given, otherwise SOUND_DURATION (2000 ms).
            registerSoundClear(id, info.soundDuration);
        }
        if (info.closeEvent != null) {
            // The subscription is cancelled in removeNotification, so an old event cannot remove a
            // newer notification that reuses this id.
            notification.closeEventSubscription = info.closeEvent.handleOnce(ignored -> removeAndNotify(id));
        }
        notifyState();
    }

    private void removeAndNotify(String id) {
        removeNotification(id);
        notifyState();
    }

    /**
     * Does not publish; callers that re-insert publish once through insertAndNotify. For an
     * unknown id, removing null from the list changes nothing.
     */
    private void removeNotification(String id) {
        Notification current = idToNotification.get(id);
        if (current != null) {
            EventWithArgs.HandleOnceSubscription subscription = current.closeEventSubscription;
            if (subscription != null) {
                subscription.cancel();
            }
            current.closeEventSubscription = null;
        }
        notificationsOrder.remove(current);
        idToNotification.remove(id);
    }

    private void registerTimer(Notification notification, long timeoutMillis) {
        workHandler.postDelayed(() -> {
            // Identity check: if the notification was replaced under the same id, for example by
            // showOrUpdate, the newer one is left alone.
            if (idToNotification.get(notification.id) == notification) {
                removeAndNotify(notification.id);
            }
        }, timeoutMillis);
    }

    private void registerSoundClear(String id, Integer timeMillis) {
        workHandler.postDelayed(() -> {
            // Looks up by id only, so it acts on whatever notification currently holds this id.
            Notification currentNotificationForId = idToNotification.get(id);
            if (currentNotificationForId != null) {
                // Non-SOUND notifications stay visible with their sound removed. SOUND-type ones
                // exist only for the beep and are removed entirely.
                if (currentNotificationForId.info != null && currentNotificationForId.info.type != NotificationType.SOUND) {
                    // withSound(null) clears the id, priority and duration and sets LOOP, so the
                    // re-inserted copy does not schedule another sound reset.
                    NotificationDesc updatedNotification = new NotificationDesc.Builder()
                            .messageCopy(currentNotificationForId.info)
                            .withSound(null)
                            .build();
                    // the id is already converted, so replace the notification in place
                    int position = getPosition(id);
                    removeNotification(id);
                    insertAndNotify(updatedNotification, id, position);
                } else {
                    removeAndNotify(id);
                }
            }
        }, timeMillis != null ? timeMillis : SOUND_DURATION);
    }

    private RenderedNotification renderedNotification(NotificationDesc info) {
        Drawable imageDrawable;
        // A custom icon always replaces the type icon. A SOUND notification without an icon gets
        // no drawable.
        if (info.iconId == null) {
            switch (info.type) {
                case INFO:
                    imageDrawable = ContextCompat.getDrawable(context, R.drawable.ic_notif_info);
                    break;
                case ERROR:
                    imageDrawable = ContextCompat.getDrawable(context, R.drawable.ic_notif_error);
                    break;
                case SUCCESS:
                    imageDrawable = ContextCompat.getDrawable(context, R.drawable.ic_notif_success);
                    break;
                case WARNING:
                    imageDrawable = ContextCompat.getDrawable(context, R.drawable.ic_notif_warning);
                    break;
                default:
                    imageDrawable = null;
            }
        } else {
            imageDrawable = null;
        }

        return new RenderedNotification(
                info.headerId != null ? context.getString(info.headerId) : info.headerValue,
                info.comment != null ? info.comment.getText(context) : null,
                info.type,
                info.closable,
                info.iconId != null ? ContextCompat.getDrawable(context, info.iconId) : imageDrawable,
                info.modern,
                info.small,
                info.soundId, info.soundPriority, info.soundType, info.soundDuration,
                info.vibrationDuration,
                info.ignoreDroneConnection
        );
    }

    public List<Notification> getActiveNotifications() {
        return activeNotifications;
    }

    /**
     * Pairs a converted id with its description. The subscription is mutable so that removal can
     * cancel it and clear it.
     */
    private static final class Notification {
        final String id;
        final NotificationDesc info;
        EventWithArgs.HandleOnceSubscription closeEventSubscription;

        private Notification(String id, NotificationDesc info) {
            this.id = id;
            this.info = info;
        }
    }

    /**
     * Receives the whole current list, in display order, on every change rather than a diff.
     */
    public interface Listener {
        void notifications(List<Pair<String, RenderedNotification>> data);
    }
}
