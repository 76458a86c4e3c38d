/*
 * Pairs a decoded message with its session; the source given to EventObject is kept apart from the
 * session.
 */
package com.dalrevo.messaging.api;

import java.util.EventObject;

/**
 * One decoded message and the session it came from.
 */
public class MessageEvent extends EventObject {
    /**
     * Transient, so both fields are dropped if the event is serialized.
     */
    private final transient MessageSession session;
    private final transient Object message;

    public MessageEvent(Object source, MessageSession session, Object message) {
        super(source);
        this.session = session;
        this.message = message;
    }

    public MessageSession getSession() {
        return session;
    }

    public Object getMessage() {
        return message;
    }
}
