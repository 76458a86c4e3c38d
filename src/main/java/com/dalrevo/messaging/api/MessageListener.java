package com.dalrevo.messaging.api;

/**
 * Gets the messages of a session that its selector accepts.
 */
public interface MessageListener {
    /**
     * Called for each message the listener's selector accepts while it is registered.
     */
    void messageReceived(MessageEvent event);

    /**
     * Called once when the session closes while the listener is still registered: no more messages
     * will come.
     */
    void cancelled();
}
