package com.dalrevo.messaging.api;

/**
 * Hears about the sessions of an acceptor or connector.
 */
public interface MessageSessionListener {
    void sessionOpened(MessageSessionEvent event);

    /**
     * A connector calls this once for its session, never a second time.
     */
    void sessionClosed(MessageSessionEvent event);

    void sessionIdle(MessageSessionEvent event);

    /**
     * The event is a {@link MessageSessionErrorEvent}.
     */
    void sessionError(MessageSessionEvent event);
}
