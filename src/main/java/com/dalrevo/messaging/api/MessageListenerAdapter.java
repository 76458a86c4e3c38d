package com.dalrevo.messaging.api;

/**
 * A listener that ignores everything; subclasses override what they need.
 */
public class MessageListenerAdapter implements MessageListener {
    @Override
    public void messageReceived(MessageEvent event) {
    }

    /**
     * Does nothing; a subclass waiting for a reply overrides this to learn that the session
     * closed.
     */
    @Override
    public void cancelled() {
    }
}
