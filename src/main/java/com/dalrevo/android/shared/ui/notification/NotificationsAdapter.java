/*
 * Shows the notifications that the NotificationManager reports in a RecyclerView, one row per
 * notification. The manager pushes a fresh list through notifications(), which drops SOUND
 * entries, keeps the list and refreshes every row. For each row, getItemViewType picks a layout
 * from the modern flag or the notification type, and onBindViewHolder fills in the header, body,
 * icon, close button and, for modern rows, a colour. Tapping the close button turns the row
 * position into the notification's string key and asks the manager to remove it. The adapter's own
 * list changes only when the manager next calls notifications().
 */
package com.dalrevo.android.shared.ui.notification;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevo.android.shared.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NotificationsAdapter
        extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder>
        implements NotificationManager.Listener {
    /**
     * Receives removal requests, keyed by the first element of each pair.
     */
    private final NotificationManager manager;
    /**
     * Pairs of (manager key, rendered notification), indexed by adapter position; only
     * notifications() replaces it.
     */
    private List<Pair<String, RenderedNotification>> notifications = new ArrayList<>();

    NotificationsAdapter(NotificationManager manager) {
        this.manager = manager;
    }

    /**
     * Maps an adapter position to its manager key; positions at or beyond the list size are
     * skipped without logging.
     */
    void removeNotification(int adapterId) {
        if (notifications.size() > adapterId) {
            try {
                Pair<String, RenderedNotification> notification = notifications.get(adapterId);
                // A null pair is logged and nothing is removed.
                if (notification != null) {
                    String id = notification.first;
                    manager.removeRendered(id);
                } else {
                    Timber.e("Notification ID %d is null", adapterId);
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                Timber.e("Notification with ID %d already removed", adapterId);
            }
        }
    }

    /**
     * The ordinal of each constant is the int view type RecyclerView passes between
     * getItemViewType and onCreateViewHolder.
     */
    private enum NotificationViewType {
        SUCCESS, INFO, WARNING, ERROR, MODERN, MODERN_SMALL
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        RenderedNotification notification = notifications.get(position).second;
        if (notification == null) {
            throw new RuntimeException("Unhandled switch");
        }
        NotificationViewType viewType;
        // The modern flag wins over the type, so a modern WARNING uses the MODERN layout and gets
        // its colour from getColor at bind time.
        if (notification.modern) {
            viewType = NotificationViewType.MODERN;
        } else {
            switch (notification.type) {
                case SUCCESS:
                    viewType = NotificationViewType.SUCCESS;
                    break;
                case INFO:
                    viewType = NotificationViewType.INFO;
                    break;
                case WARNING:
                    viewType = NotificationViewType.WARNING;
                    break;
                case ERROR:
                    viewType = NotificationViewType.ERROR;
                    break;
                default:
                    throw new RuntimeException("Unhandled switch");
            }
        }
        // onCreateViewHolder decodes this with values()[viewType], so both sides must index the
        // same enum.
        return viewType.ordinal();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NotificationViewType type = NotificationViewType.values()[viewType];
        int layoutId = layout(type);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot, not the notification key.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null entry leaves the holder showing whatever it was last bound to.
        RenderedNotification n = notifications.get(position).second;
        if (n == null) return;

        holder.setHeader(n.header);
        holder.setBody(n.body);
        holder.setClosable(n.closable);
        holder.setIcon(n.icon);
        // Because modern items get their own view type, a modern holder is only ever rebound with
        // modern items, so its colour is reset on every bind.
        if (n.modern) holder.setPrimaryColor(holder.getContext().getResources().getColor(getColor(n.type)));
    }

    @Override
    public void notifications(List<Pair<String, RenderedNotification>> notifications) {
        // SOUND entries are collected first and removed afterwards, which avoids a
        // ConcurrentModificationException from removing inside the for-each.
        List<Pair<String, RenderedNotification>> remove = new ArrayList<>();
        for (Pair<String, RenderedNotification> renderedNotification : notifications) {
            if (renderedNotification.second != null && renderedNotification.second.type == NotificationType.SOUND) {
                remove.add(renderedNotification);
            }
        }

        for (Pair<String, RenderedNotification> pair : remove) {
            // Removes from the caller's list itself; List.remove(Object) drops the first pair
            // equal to this one.
            notifications.remove(pair);
        }

        // Stores the given list by reference, already without its SOUND entries.
        this.notifications = notifications;
        // There is no diff, so every row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Maps a type to a colour resource: SUCCESS to alert_ok, and INFO, ERROR and WARNING to
     * alert_warn.
     */
    private static int getColor(NotificationType type) {
        switch (type) {
            case SUCCESS:
                return R.color.alert_ok;
            case INFO:
            case ERROR:
            case WARNING:
                return R.color.alert_warn;
            default:
                return -1;
        }
    }

    /**
     * One layout resource per view type.
     */
    private static int layout(NotificationViewType type) {
        switch (type) {
            case SUCCESS:
                return R.layout.notification_success;
            case INFO:
                return R.layout.notification_info;
            case WARNING:
                return R.layout.notification_warning;
            case ERROR:
                return R.layout.notification_error;
            case MODERN:
                return R.layout.notification_warning_modern;
            case MODERN_SMALL:
                return R.layout.notification_warning_modern_small;
            default:
                return -1;
        }
    }

    /**
     * Non-static inner class, so onClick can reach the adapter's removeNotification.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView header;
        final TextView body;
        final ImageButton closeButton;
        final ImageView notificationIcon;
        /**
         * Mirrors the last value passed to setClosable.
         */
        boolean closable = true;

        ViewHolder(View view) {
            super(view);
            // Every layout needs R.id.header and R.id.close, which are used without null checks,
            // while message and frag_alert_img may be absent because setBody, setIcon and
            // setPrimaryColor check for null.
            header = (TextView) view.findViewById(R.id.header);
            body = (TextView) view.findViewById(R.id.message);
            closeButton = (ImageButton) view.findViewById(R.id.close);
            notificationIcon = (ImageView) view.findViewById(R.id.frag_alert_img);

            closeButton.setOnClickListener(this);
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public void setIcon(Drawable drawable) {
            // Layouts without an icon view skip this.
            if (notificationIcon == null) return;
            if (drawable != null) {
                notificationIcon.setVisibility(View.VISIBLE);
                notificationIcon.setImageDrawable(drawable);
            } else {
                notificationIcon.setVisibility(View.GONE);
            }
        }

        public void setHeader(String header) {
            // A null header hides the view instead of leaving an empty line.
            if (header != null) {
                this.header.setVisibility(View.VISIBLE);
                this.header.setText(header);
            } else {
                this.header.setVisibility(View.GONE);
            }
        }

        /**
         * Tints both the icon and the header text with the same resolved colour.
         */
        void setPrimaryColor(int color) {
            if (notificationIcon != null) notificationIcon.setColorFilter(color);
            if (header != null) header.setTextColor(color);
        }

        void setBody(String body) {
            if (this.body == null) return;
            if (body != null) {
                this.body.setVisibility(View.VISIBLE);
                this.body.setText(body);
            } else {
                this.body.setVisibility(View.GONE);
            }
        }

        void setClosable(boolean closable) {
            this.closable = closable;
            closeButton.setVisibility(closable ? View.VISIBLE : View.GONE);

            if (closable) {
                // The cast requires the close button's direct parent to be a RelativeLayout.
                RelativeLayout parent = (RelativeLayout) closeButton.getParent();
                parent.post(() -> {
                    // Post in the parent's message queue to make sure the parent
                    // lays out its children before we call getHitRect()
                    Rect delegateArea = new Rect();
                    Rect parentRect = new Rect();
                    parent.getHitRect(parentRect);
                    closeButton.getHitRect(delegateArea);
                    // The touch area runs from the button's left edge to the parent's right edge
                    // over the full parent height, for example (250, 0, 300, 80) for a 300×80
                    // parent with the button at left 250.
                    delegateArea.left = closeButton.getLeft();
                    delegateArea.top = 0;
                    delegateArea.right = parentRect.width();
                    delegateArea.bottom = parentRect.height();
                    // Each bind of a closable row replaces the parent's touch delegate.
                    parent.setTouchDelegate(new TouchDelegate(delegateArea, closeButton));
                });
            }
        }

        @Override
        public void onClick(View v) {
            if (v == closeButton) {
                removeNotification(getAdapterPosition());
            }
        }
    }
}
