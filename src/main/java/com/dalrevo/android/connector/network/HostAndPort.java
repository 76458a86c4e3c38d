/*
 * Holds an immutable host and port, built directly, from a "host:port" string or from a URI
 * string. Both parsers go through the constructor, so its checks cover every path, and equals and
 * hashCode compare the same two fields.
 */
package com.dalrevo.android.connector.network;

import com.dalrevo.common.Preconditions;
import com.dalrevo.common.util.Equals;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Host and port pair.
 */
public class HostAndPort {
    private final String host;
    private final int port;

    public HostAndPort(String host, int port) {
        // Port zero passes; only negative ports are refused.
        Preconditions.checkNotEmpty(host);
        Preconditions.checkArgument(port >= 0);

        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public static HostAndPort parse(String str) {
        Preconditions.checkNotEmpty(str);

        // Splitting at the last colon keeps earlier colons in the host, so "a:b:80" gives host
        // "a:b" and port 80, while "h:" leaves "" and parseInt throws NumberFormatException.
        int ix = str.lastIndexOf(':');
        if (ix == -1) {
            throw new IllegalArgumentException("Malformed host:port pair: " + str);
        }

        return new HostAndPort(str.substring(0, ix), Integer.parseInt(str.substring(++ix)));
    }

    public static HostAndPort parseUri(String str) {
        Preconditions.checkNotEmpty(str);

        try {
            URI uri = new URI(str);
            // URI.getPort returns -1 when no port is given, which the constructor's non-negative
            // check then rejects.
            return new HostAndPort(uri.getHost(), uri.getPort());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Malformed URI: " + str, e);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(host).append(":").append(Integer.toString(port)).toString();
    }

    @Override
    public int hashCode() {
        return (((host == null) ? 0 : host.hashCode()) + 31) * 31 + port;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof HostAndPort)) {
            return false;
        }

        HostAndPort other = (HostAndPort) obj;

        return Equals.equals(host, other.host) && Equals.equals(port, other.port);
    }
}
