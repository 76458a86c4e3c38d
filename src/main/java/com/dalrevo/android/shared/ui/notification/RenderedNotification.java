/*
 * Holds one notification's display text, type, icon and layout flags, plus optional sound,
 * vibration and drone-connection settings. Fields are final and set only in the constructors. The
 * four-argument constructor fills the rest with no icon, false flags and null sound and vibration
 * values. equals and hashCode use the same subset of fields: header, body, type, closable, modern,
 * small, soundId, soundPriority, vibrationDuration and ignoreDroneConnection. Two notifications
 * that differ only in icon, soundType or soundDuration therefore count as equal.
 */
package com.dalrevo.android.shared.ui.notification;

import android.graphics.drawable.Drawable;

import java.util.Objects;

public class RenderedNotification {
    final String header;
    final String body;
    final NotificationType type;
    final boolean closable;
    final Drawable icon;
    final boolean modern;
    final boolean small;
    final Integer soundId;
    final Integer soundPriority;
    final NotificationSoundType soundType;
    final Integer soundDuration;
    final Integer vibrationDuration;
    final boolean ignoreDroneConnection;

    public RenderedNotification(String header, String body, NotificationType type, boolean closable) {
        // Plain notification: no icon, not modern or small, no sound or vibration, and
        // ignoreDroneConnection false.
        this(header, body, type, closable, null, false, false, null, null, null, null, null, false);
    }

    public RenderedNotification(String header, String body, NotificationType type, boolean closable, Drawable drawable, boolean modern, boolean small,
                                Integer soundId, Integer soundPriority, NotificationSoundType soundType, Integer soundDuration, Integer vibrationDuration, boolean ignoreDroneConnection) {
        this.header = header;
        this.body = body;
        this.type = type;
        this.closable = closable;
        this.icon = drawable;
        this.modern = modern;
        this.small = small;
        this.soundId = soundId;
        this.soundPriority = soundPriority;
        this.soundType = soundType;
        this.soundDuration = soundDuration;
        this.vibrationDuration = vibrationDuration;
        this.ignoreDroneConnection = ignoreDroneConnection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RenderedNotification)) return false;

        RenderedNotification that = (RenderedNotification) o;

        // Calls header.equals directly, so header must be non-null; body and the Integer fields
        // are compared null-safely.
        return header.equals(that.header)
                && (body != null ? body.equals(that.body) : that.body == null)
                && type == that.type
                && closable == that.closable
                && modern == that.modern
                && small == that.small
                && Objects.equals(soundId, that.soundId)
                && Objects.equals(soundPriority, that.soundPriority)
                && Objects.equals(vibrationDuration, that.vibrationDuration)
                && ignoreDroneConnection == that.ignoreDroneConnection;
    }

    @Override
    public int hashCode() {
        // Header and type are dereferenced here too, so both must be non-null.
        int result = header.hashCode();
        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + type.hashCode();
        result = 31 * result + (closable ? 1 : 0);
        result = 31 * result + (modern ? 1 : 0);
        result = 31 * result + (small ? 1 : 0);
        // Integer fields add their own value, or 0 when null, so soundId 5 adds 5 after the
        // multiply by 31.
        result = 31 * result + (soundId != null ? soundId : 0);
        result = 31 * result + (soundPriority != null ? soundPriority : 0);
        result = 31 * result + (vibrationDuration != null ? vibrationDuration : 0);
        result = 31 * result + (ignoreDroneConnection ? 1 : 0);
        return result;
    }
}
