/*
 * Plain holder for RTSP connection settings. cloneMe makes a field-by-field shallow copy, so the
 * copy shares the same Session while the strings and ints are taken at the time of the call.
 */
package com.dalrevo.mstreamer.rtsp.client;

import com.dalrevo.mstreamer.Session;

public class RtspClientParameters {
    public int transport;
    public Session session;
    public String host;
    public int port;
    public String path;
    public String userAgent;
    public String username;
    public String password;

    public RtspClientParameters cloneMe() {

        RtspClientParameters p = new RtspClientParameters();
        p.host = this.host;
        p.port = this.port;
        p.path = this.path;
        p.transport = this.transport;
        p.session = this.session;
        p.userAgent = this.userAgent;
        p.username = this.username;
        p.password = this.password;
        return p;
    }
}
