package com.dalrevo.messaging.api;

/**
 * Turns a message into the bytes of one whole frame, so that a frame is written in one piece.
 */
public interface MessageEncoder {
    /**
     * The returned bytes must form one complete frame, because they are written as given.
     */
    byte[] encode(Object message);
}
