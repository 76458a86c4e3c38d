package com.dalrevo.messaging.api;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * Listens on a local address and opens a session for every peer that connects. Its session
 * listeners hear about every accepted session.
 */
public interface Acceptor {
    void addSessionListener(MessageSessionListener listener);

    /**
     * The address is the local one to listen on; a failure to listen is thrown as IOException.
     */
    void start(SocketAddress address) throws IOException;

    /**
     * Stops listening and closes the sessions accepted so far; start may be called again later.
     */
    void stop();
}
