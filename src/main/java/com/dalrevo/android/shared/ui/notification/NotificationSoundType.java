package com.dalrevo.android.shared.ui.notification;

/**
 * It affects how to interact with sound related parameters.
 */
public enum  NotificationSoundType {
    /**
     * Sound will be played single time.
     * Lower priorities override higher priorities.
     */
    SINGLE,
    /**
     * Sound will be looping for whole duration of notification.
     * 'Duration' parameter should be specified or sound will be looping forever.
     */
    LOOP
}
