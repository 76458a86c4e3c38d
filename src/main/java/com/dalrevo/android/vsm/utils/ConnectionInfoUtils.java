package com.dalrevo.android.vsm.utils;

import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.vsm.services.VsmAppMainService;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Addresses of the ground stations connected to the app.
 */
public final class ConnectionInfoUtils {

    /**
     * Holds static helpers only, so it has no instances.
     */
    private ConnectionInfoUtils() {
    }

    /**
     * The remote address of each connected session, in session order; empty without a connector
     * or a connected station.
     */
    public static List<InetSocketAddress> getRemoteAddresses(VsmToUcsConnector vsmToUcsConnector) {
        // A new list on every call, so callers may change it without touching the connector's
        // sessions.
        final List<InetSocketAddress> addresses = new ArrayList<>();
        // A null connector and a null session list both give an empty list.
        final List<MessageSessionWrapper> sessions = vsmToUcsConnector == null ? null : vsmToUcsConnector.getConnectedSessions();
        if (sessions == null) {
            return addresses;
        }
        for (MessageSessionWrapper session : sessions) {
            final SocketAddress address = session.getRemoteAddress();
            // A session whose address is null or not an InetSocketAddress is left out.
            if (address instanceof InetSocketAddress) {
                addresses.add((InetSocketAddress) address);
            }
        }
        return addresses;
    }

    /**
     * The addresses of the stations connected through the service's connector; empty without a
     * service.
     */
    public static List<InetSocketAddress> getRemoteAddresses(VsmAppMainService service) {
        return getRemoteAddresses(service == null ? null : service.getUcsConnector());
    }
}
