package com.dalrevo.messaging.api;

/**
 * Gives the encoder and decoder of one connection. A decoder keeps the bytes of an incomplete
 * frame, so every connection needs its own.
 */
public interface CodecFactory {
    MessageEncoder getEncoder();

    /**
     * Return a new decoder on each call; a shared one would mix the partial frames of two
     * connections.
     */
    MessageDecoder getDecoder();
}
