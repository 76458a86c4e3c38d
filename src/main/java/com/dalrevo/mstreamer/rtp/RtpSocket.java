package com.dalrevo.mstreamer.rtp;

import com.dalrevo.mstreamer.Stream;
import com.dalrevo.mstreamer.utils.AverageBitrate;
import com.dalrevo.mstreamer.utils.BufferOverflowException;
import com.dalrevo.mstreamer.utils.ByteArrayUtils;
import com.dalrevo.mstreamer.utils.Vocabulary;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Queue of RTP packets and the thread that sends them. The packetizer takes a buffer with
 * {@link #tryRequestBufferIn()}, writes its payload from index 12 and hands it back with
 * {@link #commitBuffer(int)}; this class writes the 12-byte header (version 2, payload type 96,
 * sequence number, timestamp, SSRC) and sends the packet over UDP or interleaved over TCP.
 */
public class RtpSocket implements Runnable {

    /**
     * Size of every buffer, header included; a committed length must not exceed it.
     */
    public static final int MTU = 1400;
    /**
     * Buffers in the ring; when all are committed and unsent, the queue overflows.
     */
    public static final int BUFFER_COUNT = 300;
    /**
     * How long a request waits for a free buffer before the queue counts as overflowed.
     */
    public static final long REQUEST_BUFFER_TIMEOUT_MS = 500;

    /**
     * A ring: the packetizer fills at bufferIn, the sending thread empties at bufferOut. The two
     * semaphores pass each buffer from one side to the other, so a buffer is never filled and sent
     * at once.
     */
    private final byte[][] buffers = new byte[BUFFER_COUNT][MTU];
    private final int[] lengths = new int[BUFFER_COUNT];
    /**
     * Free permits are buffers the packetizer may fill, committed permits are buffers waiting to
     * be sent; together they never exceed BUFFER_COUNT.
     */
    private final Semaphore freeBuffers = new Semaphore(BUFFER_COUNT);
    private final Semaphore committedBuffers = new Semaphore(0);
    /**
     * bufferIn is used only by the packetizer, bufferOut only by the sending thread.
     */
    private int bufferIn = 0;
    private int bufferOut = 0;

    private final int ssrc;
    /**
     * Sequence number of the next packet; commitBuffer wraps it with the mask.
     */
    private int seq = 0;
    private long timestamp = 0;
    private boolean markNext = false;

    private final AverageBitrate averageBitrate = new AverageBitrate();

    private MulticastSocket udpSocket;
    private InetAddress destination;
    private int rtpPort;
    /**
     * TTL given to the UDP socket when it is created.
     */
    private int ttl = 64;

    private OutputStream tcpOutputStream;
    private byte tcpChannel;
    private Stream.TcpStreamErrorListener tcpStreamErrorListener;

    private Thread thread;

    public RtpSocket(int ssrc) {
        this.ssrc = ssrc;
    }

    public void setTimeToLive(int ttl) throws IOException {
        this.ttl = ttl;
        if (udpSocket != null) {
            // An open socket takes the new TTL at once; otherwise it is applied on creation.
            udpSocket.setTimeToLive(ttl);
        }
    }

    /**
     * Packets go over UDP to dest:rtpPort. RTCP is not sent.
     */
    public synchronized void setDestination(InetAddress dest, int rtpPort, int rtcpPort) {
        this.destination = dest;
        this.rtpPort = rtpPort;
        // Choosing UDP drops any TCP destination; send reads these fields under the same lock.
        this.tcpOutputStream = null;
    }

    /**
     * Packets go interleaved on the given stream, which the RTSP connection shares: each write
     * holds the stream's lock.
     */
    public synchronized void setOutputStream(OutputStream outputStream, byte channel,
                                             Stream.TcpStreamErrorListener listener) {
        this.tcpOutputStream = outputStream;
        this.tcpChannel = channel;
        this.tcpStreamErrorListener = listener;
    }

    /**
     * Waits up to {@link #REQUEST_BUFFER_TIMEOUT_MS} for a free buffer.
     * @throws BufferOverflowException when none got free in time
     */
    public byte[] tryRequestBufferIn() throws InterruptedException {
        // Gives up after 500 ms rather than blocking the packetizer, which happens only when all
        // 300 buffers are committed and unsent.
        if (!freeBuffers.tryAcquire(REQUEST_BUFFER_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            throw new BufferOverflowException();
        }
        // The same buffer is returned until commitBuffer advances bufferIn, so each request must
        // be followed by exactly one commit.
        return buffers[bufferIn];
    }

    /**
     * Timestamp of the packets committed from now on, in 90 kHz ticks.
     */
    public void updateTimestampIn90k(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Sets the marker bit of the next committed packet (the last packet of an access unit).
     */
    public void markNextPacket() {
        markNext = true;
    }

    /**
     * Queues the requested buffer for sending.
     * @param length packet length with the 12-byte header
     */
    public void commitBuffer(int length) {
        final byte[] packet = buffers[bufferIn];
        packet[Vocabulary.RTP_HEADER_VERSION_BYTE_IND] = Vocabulary.RTP_HEADER_VERSION_BYTE;
        packet[Vocabulary.RTP_HEADER_PAYLOAD_TYPE_BYTE_IND] = (byte) (Vocabulary.RTP_HEADER_PAYLOAD_TYPE_BYTE
                | (markNext ? 0x80 : 0x00));
        ByteArrayUtils.copyBytes(packet, seq, Vocabulary.RTP_HEADER_SEQ_NR_START_IND, Vocabulary.RTP_HEADER_SEQ_NR_END_IND);
        ByteArrayUtils.copyBytes(packet, timestamp, 4, 7);
        ByteArrayUtils.copyBytes(packet, ssrc, 8, 11);
        // Masked so the count wraps instead of outgrowing the header field.
        seq = (seq + 1) & Vocabulary.RTP_HEADER_SEQ_NR_MAX;
        // The marker applies to one packet only.
        markNext = false;

        // Stored before the permit is released, so the sender reads this packet's length, not an
        // old one.
        lengths[bufferIn] = length;
        bufferIn = (bufferIn + 1) % BUFFER_COUNT;
        committedBuffers.release();

        synchronized (this) {
            // The sending thread starts with the first packet; the lock keeps it from starting
            // twice. After close, the next commit starts a new thread.
            if (thread == null) {
                thread = new Thread(this, "thread-" + RtpSocket.class.getSimpleName() + "-" + Integer.toHexString(ssrc));
                thread.start();
            }
        }
    }

    /**
     * Packets committed and not sent yet.
     */
    public int buffersInQueue() {
        // Only a snapshot: the sender may take a permit right after.
        return committedBuffers.availablePermits();
    }

    /**
     * Bits per second sent over the last second.
     */
    public long averageBitRate() {
        return averageBitrate.averageBitRate();
    }

    /**
     * Stops the sending thread and closes the UDP socket; unsent packets are dropped.
     */
    public synchronized void close() {
        if (thread != null) {
            // Interrupting wakes the thread waiting in run, which then exits.
            thread.interrupt();
            thread = null;
        }
        if (udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
        }
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // Waits for a committed packet; releasing freeBuffers afterwards gives the buffer
                // back to the packetizer.
                committedBuffers.acquire();
                send(buffers[bufferOut], lengths[bufferOut]);
                averageBitrate.push(lengths[bufferOut]);
                bufferOut = (bufferOut + 1) % BUFFER_COUNT;
                freeBuffers.release();
            }
        } catch (InterruptedException ignore) {
            // closed
        }
    }

    private void send(byte[] packet, int length) {
        final OutputStream out;
        final Stream.TcpStreamErrorListener listener;
        final InetAddress dest;
        final int port;
        // Read once under the lock so each packet goes wholly to one target even if the
        // destination changes meanwhile.
        synchronized (this) {
            out = tcpOutputStream;
            listener = tcpStreamErrorListener;
            dest = destination;
            port = rtpPort;
        }
        try {
            if (out != null) {
                // Interleaved frame header: '$', channel, then the length high byte first; 1400
                // bytes give 0x05, 0x78.
                final byte[] header = new byte[] {'$', tcpChannel, (byte) (length >> 8), (byte) length};
                // The stream is shared with the RTSP connection; holding its lock keeps header and
                // packet together.
                synchronized (out) {
                    out.write(header);
                    out.write(packet, 0, length);
                    out.flush();
                }
            } else if (dest != null && port > 0) {
                getUdpSocket().send(new DatagramPacket(packet, length, dest, port));
            }
        } catch (IOException e) {
            // UDP send errors are dropped; only TCP failures reach the listener.
            if (out != null && listener != null) {
                listener.onTcpStreamError(e);
            }
        }
    }

    /**
     * Created on the first UDP send, with the current TTL.
     */
    private synchronized MulticastSocket getUdpSocket() throws IOException {
        if (udpSocket == null) {
            udpSocket = new MulticastSocket();
            udpSocket.setTimeToLive(ttl);
        }
        return udpSocket;
    }
}
