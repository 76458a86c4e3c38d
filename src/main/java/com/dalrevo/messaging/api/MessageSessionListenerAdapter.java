package com.dalrevo.messaging.api;

/**
 * A session listener that ignores everything; subclasses override what they need.
 */
public class MessageSessionListenerAdapter implements MessageSessionListener {
    /**
     * Every callback is empty, so a subclass overrides only the events it cares about.
     */
    @Override
    public void sessionOpened(MessageSessionEvent event) {
    }

    @Override
    public void sessionClosed(MessageSessionEvent event) {
    }

    @Override
    public void sessionIdle(MessageSessionEvent event) {
    }

    @Override
    public void sessionError(MessageSessionEvent event) {
    }
}
