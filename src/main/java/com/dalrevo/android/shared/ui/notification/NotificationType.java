package com.dalrevo.android.shared.ui.notification;

public enum NotificationType {
    /** Informs about a normal event, without any negative connotation. */
    SUCCESS,
    /** Informs about a normal event. */
    INFO,
    /**
     * Informs about an event that is worth user's attention - there should
     * be no functional disruptions, but the user may want to take a certain
     * action.
     */
    WARNING,
    /** Informs about an event that will lead to deterioration of operation. */
    ERROR,
    /** Only used to render notification with beep. */
    SOUND
}
