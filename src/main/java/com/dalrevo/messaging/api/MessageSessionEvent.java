package com.dalrevo.messaging.api;

import java.util.EventObject;

/**
 * A change of a session's state; the source is the acceptor or connector that owns the session.
 */
public class MessageSessionEvent extends EventObject {
    /**
     * Not serialized, like EventObject's source, so a deserialized event has no session.
     */
    private final transient MessageSession session;

    public MessageSessionEvent(Object source, MessageSession session) {
        super(source);
        this.session = session;
    }

    public MessageSession getSession() {
        return session;
    }
}
