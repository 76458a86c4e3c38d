package com.dalrevo.messaging.api;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * Opens one outgoing session. Its session listeners are told the session is open before the first
 * message of it is delivered, and that it is closed once.
 */
public interface Connector {
    void addSessionListener(MessageSessionListener listener);

    void removeSessionListener(MessageSessionListener listener);

    /**
     * The address is the remote peer to dial; a failure to connect is thrown as IOException.
     */
    MessageSession connect(SocketAddress address) throws IOException;

    /**
     * Closes the session, if any, and releases the connector. Errors are only logged.
     */
    void close();
}
