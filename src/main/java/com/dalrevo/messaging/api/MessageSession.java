package com.dalrevo.messaging.api;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.concurrent.Future;

/**
 * One open connection that carries messages both ways.
 */
public interface MessageSession {
    SocketAddress getLocalAddress();

    SocketAddress getRemoteAddress();

    /**
     * Adds a listener for every message of the session.
     */
    void addListener(MessageListener listener);

    /**
     * Adds a listener for the messages the selector accepts. Adding the same listener again
     * replaces its selector.
     */
    void addListener(MessageListener listener, MessageSelector selector);

    void removeListener(MessageListener listener);

    boolean isOpened();

    /**
     * Blocks, unlike closeNonBlocking; listeners still registered when the session closes get
     * cancelled once.
     */
    void close() throws IOException;

    /**
     * Closes the session because of the given error.
     */
    void closeWithError(String error) throws IOException;

    /**
     * Starts closing and returns at once; the listener is told when the session is closed.
     */
    void closeNonBlocking(CloseListener listener);

    /**
     * Encodes and writes the message; the future completes when it is written.
     */
    Future<Void> sendAsync(Object message);
}
