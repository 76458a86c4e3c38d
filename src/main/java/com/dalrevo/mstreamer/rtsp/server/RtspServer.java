/*
 * Contract for an RTSP server: configure transport, name, port and credentials, start and stop it,
 * and ask whether it is running or streaming. The int constants give default settings and codes
 * for errors and streaming messages, and getSessions exposes sessions in a WeakHashMap.
 */
package com.dalrevo.mstreamer.rtsp.server;

import com.dalrevo.mstreamer.Session;

import java.util.WeakHashMap;

public interface RtspServer {


    int DEFAULT_RTSP_PORT = 8086;
    String DEFAULT_SERVER_NAME = "UgCS Media Server";

    public static final int ERROR_BIND_FAILED = 0x00;
    public static final int ERROR_START_FAILED = 0x01;

    public static final int MESSAGE_STREAMING_STARTED = 0X00;
    public static final int MESSAGE_STREAMING_STOPPED = 0X01;


    void setTransportMode(boolean isTcpTransport, boolean isMulticast);

    void setServerName(final String serverName);

    void setServerPort(final int port);

    boolean isStreaming();

    WeakHashMap<Session, Object> getSessions();

    void setAuthorization(final String user, final String pass);

    boolean isRunning();

    void start();

    void stop();
}
