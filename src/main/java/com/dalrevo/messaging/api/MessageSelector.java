package com.dalrevo.messaging.api;

/**
 * Chooses the messages a listener gets.
 */
public interface MessageSelector {
    /**
     * Return true for the messages the listener should get.
     */
    boolean select(Object message);
}
