/*
 * Mutable status record for a stream: destination, state, description, overflow flag and bit rate;
 * the constructor sets overflow false and bit rate 0.
 */
package com.dalrevo.android.mstreamer;

public class MediaStreamerStatus {
    public enum StatusType {
        IDLE,
        WAITING_FOR_STREAM,
        CONNECTING,
        CONNECTED,
        WAITING_RETRY,
        FAILURE
    }

    public String destination;
    public StatusType stus;
    public String description;
    public boolean overflow;
    public long bitRate;

    public MediaStreamerStatus() {
        overflow = false;
        bitRate = 0;
    }
}
