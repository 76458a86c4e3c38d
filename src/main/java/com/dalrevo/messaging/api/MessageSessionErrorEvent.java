package com.dalrevo.messaging.api;

/**
 * An error on a session, such as bytes that cannot be decoded or a failed socket.
 */
public class MessageSessionErrorEvent extends MessageSessionEvent {
    /**
     * Not serialized, like the session, so a deserialized event has no cause.
     */
    private final transient Throwable cause;

    public MessageSessionErrorEvent(Object source, MessageSession session, Throwable cause) {
        super(source, session);
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
