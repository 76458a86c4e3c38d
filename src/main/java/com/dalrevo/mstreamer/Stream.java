package com.dalrevo.mstreamer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * One media track of a {@link Session}: it describes itself in SDP and sends its RTP packets either
 * over UDP or interleaved in the RTSP connection (TCP).
 */
public interface Stream {

    /**
     * Reports of the packet queue between the packetizer and the network.
     */
    interface QueueOverflowListener {
        /**
         * The queue is full; units are dropped until it drains.
         * @param bitRate bits per second sent at the moment of the overflow
         */
        void onQueueOverflowWarning(long bitRate);

        /**
         * The queue drained and sending goes on.
         * @param skippedNals units dropped meanwhile
         */
        void onQueueOverflowResolved(int skippedNals);

        /**
         * The queue did not drain in time; the stream can't go on.
         * @param skippedNals units dropped meanwhile
         */
        void onQueueOverflowError(int skippedNals);
    }

    /**
     * A write on the RTSP connection failed while sending interleaved packets.
     */
    interface TcpStreamErrorListener {
        void onTcpStreamError(Exception e);
    }

    /**
     * Media lines of the SDP, without the session part and without the control attribute.
     */
    String getSessionDescription();

    /**
     * Address the UDP packets go to; ports come later with {@link #setUdpDestinationPorts}.
     */
    void setDestinationAddress(InetAddress destination);

    /**
     * Packets go to the address from setDestinationAddress at these ports.
     */
    void setUdpDestinationPorts(int rtpPort, int rtcpPort);

    /**
     * Sends the packets interleaved in the RTSP connection: '$', the channel, the 16-bit length,
     * then the packet.
     */
    void setTcpDestination(OutputStream outputStream, byte channel, TcpStreamErrorListener listener);

    /**
     * Session.syncConfigure calls this after setDestinationAddress and before start.
     */
    void configure() throws IOException;

    /**
     * Session.syncStart calls this on each track in turn, video first; an exception stops the
     * tracks after it.
     */
    void start() throws IOException;

    /**
     * Throws no checked exception, so Session.stop reaches every track.
     */
    void stop();
}
