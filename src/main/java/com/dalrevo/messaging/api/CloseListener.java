package com.dalrevo.messaging.api;

/**
 * Told when a session closed with {@link MessageSession#closeNonBlocking(CloseListener)} has
 * finished closing.
 */
public interface CloseListener {
    /**
     * The closed session is passed in, so one listener can serve several sessions.
     */
    void closed(MessageSession session);
}
