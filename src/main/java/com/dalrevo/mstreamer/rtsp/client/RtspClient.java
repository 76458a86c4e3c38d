package com.dalrevo.mstreamer.rtsp.client;

import com.dalrevo.mstreamer.Session;

public interface RtspClient {
    /**
     * Milliseconds allowed for the TCP connect to the server. If the connect takes longer, the
     * start fails with ERROR_CONNECTION_FAILED.
     */
    int CONNECTION_TIME_OUT_MS = 3000;

    /*Rtsp State*/
    int STATE_STOPPED = 0;
    /**
     * States normally run STOPPED, STARTING, STARTED, STOPPING, then STOPPED again. Any failure
     * goes straight back to STOPPED.
     */
    int STATE_STARTING = 1;
    int STATE_STARTED = 2;
    int STATE_STOPPING = 3;

    int ERROR_CONNECTION_FAILED = 0x01;
    int ERROR_WRONG_CREDENTIALS = 0x03;
    int ERROR_CONNECTION_LOST = 0x04;

    int MESSAGE_CONNECTION_OVERFLOW = 0x06;
    int MESSAGE_CONNECTION_RECOVERED = 0x05;


    String DEFAULT_USER_AGENT_NAME = "UgCS Media Streamer";

    void setClientName(String name);

    void setSession(Session session);

    Session getSession();

    /**
     * Sets the destination of the stream.
     */
    void setServerAddress(String host, int port);

    /**
     * Credentials for the server.
     */
    void setCredentials(String username, String password);

    /**
     * The path that will be appended to the ip/port of the server to construct the URL <br />
     * In a usual RTSP url, everything that comes after the path is called the query string <br />
     * and everything that is between the authority segment and the query string is called the path
     */
    void setStreamPath(String path);

    /**
     * 1 selects interleaved TCP and 0 selects UDP. Any other value throws.
     */
    void setTransportMode(int mode);

    boolean isStreaming();

    int getState();

    void startStream();

    void stopStream();
}
