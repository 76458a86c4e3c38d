package com.dalrevo.mstreamer.rtp;

import com.dalrevo.android.model.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

/**
 * Base for RTP packetizers. Each instance owns one RtpSocket, and that socket's SSRC stays fixed
 * for the life of the instance.
 */
public abstract class AbstractPacketizer {

    protected long ts;

    // Socket managment
    protected RtpSocket socket;

    // Buffer to be sent
    protected byte[] activeInBuffer;

    private final int ssrc;
    protected final Logger mLogger;

    public AbstractPacketizer(Logger logger) {
        mLogger = logger;
        // The SSRC and the starting timestamp are both random and may be negative. The socket is
        // built with this SSRC, so every packet carries the value that getSsrc returns.
        Random rnd = new Random();
        ssrc = rnd.nextInt();
        ts = rnd.nextInt();
        socket = new RtpSocket(ssrc);
    }

    /** Starts the packetizer. */
    public abstract void start();
    /** Stops the packetizer. */
    public abstract void stop();

    public RtpSocket getRtpSocket() {
        return socket;
    }
    public int getSsrc() {
        return ssrc;
    }
    /**
     * Sets the Time To Live of the UDP packets.
     * @param ttl Time To Live
     * @throws IOException
     **/
    public void setTimeToLive(int ttl) throws IOException {
        socket.setTimeToLive(ttl);
    }
    /**
     * Sets the destination of the stream.
     * @param dest The destination address of the stream
     * @param rtpPort Destination port that will be used for RTP
     * @param rtcpPort Destination port that will be used for RTCP
     */
    public void setDestination(InetAddress dest, int rtpPort, int rtcpPort) {
        socket.setDestination(dest, rtpPort, rtcpPort);
    }

}
