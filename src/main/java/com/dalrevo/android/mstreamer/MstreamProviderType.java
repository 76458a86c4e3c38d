package com.dalrevo.android.mstreamer;

/**
 * Chooses the streamer that init builds; NO, UGCS and RTSP_SERVER yield none.
 */
public enum MstreamProviderType {
    NO,
    UGCS,
    RTSP_CLIENT,
    RTSP_SERVER,
    UGCS_VIDEOSERVER,
    RTMP_CLIENT
}
