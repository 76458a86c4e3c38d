package com.dalrevo.mstreamer.video;

import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.mstreamer.Stream;
import com.dalrevo.mstreamer.rtp.RawH264StreamPacketizer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Locale;

/**
 * H.264 video track: the packetizer fed from the video feed turns the units into RTP (payload type
 * 96, 90 kHz clock); the SDP carries the SPS, PPS and profile level found in the feed.
 */
public class H264Stream implements Stream {
    private static final String TAG = H264Stream.class.getSimpleName();

    private final Logger mLogger;
    private final RawH264StreamPacketizer mPacketizer;

    private String sps;
    private String pps;
    private String profileLevel;

    private InetAddress destination;
    private int rtpPort;

    public H264Stream(Logger logger, RawH264StreamPacketizer packetizer) {
        mLogger = logger;
        mPacketizer = packetizer;
    }

    /**
     * @param sps SPS in base64, without the start code
     * @param pps PPS in base64, without the start code
     * @param profileLevel profile-level-id in hex, e.g. "42c01f"
     */
    public void setStreamParams(String sps, String pps, String profileLevel) {
        // Must be called before configure(), which refuses to run without SPS and PPS.
        this.sps = sps;
        this.pps = pps;
        this.profileLevel = profileLevel;
    }

    @Override
    public String getSessionDescription() {
        // rtpPort is 0 until setUdpDestinationPorts runs. The three parameters go in as given, and
        // a missing one is printed as "null". sprop-parameter-sets lists the SPS first, then the
        // PPS.
        return "m=video " + rtpPort + " RTP/AVP 96\r\n"
                + "a=rtpmap:96 H264/90000\r\n"
                + String.format(Locale.US, "a=fmtp:96 packetization-mode=1;profile-level-id=%s;sprop-parameter-sets=%s,%s;\r\n",
                profileLevel, sps, pps);
    }

    @Override
    public void setDestinationAddress(InetAddress destination) {
        this.destination = destination;
    }

    @Override
    public void setUdpDestinationPorts(int rtpPort, int rtcpPort) {
        this.rtpPort = rtpPort;
        // The packetizer receives the destination held at this moment, so setDestinationAddress
        // has to come first.
        mPacketizer.setDestination(destination, rtpPort, rtcpPort);
    }

    @Override
    public void setTcpDestination(OutputStream outputStream, byte channel, TcpStreamErrorListener listener) {
        mPacketizer.getRtpSocket().setOutputStream(outputStream, channel, listener);
    }

    @Override
    public void configure() throws IOException {
        // Only SPS and PPS are checked. A null profile level passes and is written into the SDP as
        // "null".
        if (sps == null || pps == null) {
            throw new IOException("setStreamParams(sps, pps, profileLevel) has not been called!");
        }
        mLogger.i(TAG, String.format(Locale.US, "Configured, profile level %s", profileLevel));
    }

    @Override
    public void start() {
        mPacketizer.start();
    }

    @Override
    public void stop() {
        // The packetizer is stopped before its socket is closed, so it no longer writes to a
        // closed socket.
        mPacketizer.stop();
        mPacketizer.getRtpSocket().close();
    }
}
