/*
 * Turns H.264 NAL units into RTP packets on the inherited socket, either splitting a raw byte
 * stream into units first (feedRaw) or taking single units (feedNalu). Both entry points queue
 * work on one worker thread, and feedNaluNow runs only there, so units go out in submission order.
 * Units that fit one packet are sent whole; larger ones are split into FU-A fragments. When the
 * socket's queue overflows, units are dropped until the queue empties and an access unit delimiter
 * arrives, and the listener hears of the warning, the recovery or the timeout.
 */
package com.dalrevo.mstreamer.rtp;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.mstreamer.Stream;
import com.dalrevo.mstreamer.utils.BufferOverflowException;
import com.dalrevo.mstreamer.utils.NaluExtractor;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class RawH264StreamPacketizer extends AbstractPacketizer {
    private final static String TAG = RawH264StreamPacketizer.class.getSimpleName();

    /**
     * Told of an overflow warning with the socket's average bit rate, and later of recovery or
     * timeout with the count of dropped units.
     */
    private final Stream.QueueOverflowListener overflowListener;

    // Raw stream info
    private NaluExtractor info;

    byte[] header = new byte[5];
    long oldtime = 0;
    long delay = 0;
    /**
     * Count of NAL units dropped since the last overflow, and the time of that overflow in ms; a
     * zero timestamp means no overflow is being handled.
     */
    private int overflowSkippedNalsCnt = 0;
    private long overflowAcquiredTimestamp = 0;


    public RawH264StreamPacketizer(Logger logger, Stream.QueueOverflowListener overflowListener) {
        super(logger);
        this.overflowListener = overflowListener;
        resetBuffer();
    }

    /**
     * Single thread, so units from feedRaw and feedNalu are packetized one at a time in the order
     * they were submitted; stop shuts it down.
     */
    protected final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setNameFormat("thread-worker-" + RawH264StreamPacketizer.class.getSimpleName() + "-%d").build()
    );


    public void feedRaw(byte[] videoBuffer, int size) {
        worker.submit(new Runnable() {
            @Override
            public void run() {
                // The extractor state in info is shared across calls and is replaced by
                // resetBuffer, which also runs after an overflow or an interrupted wait.
                ArrayList<byte[]> nalus = NaluExtractor.process(videoBuffer, size, info);
                if (nalus != null) {
                    for (byte[] nalu : nalus) {
                        // Two start codes back to back give a unit with no NAL header; it is skipped.
                        if (nalu.length <= 4) continue;
                        feedNaluNow(nalu, nalu.length);
                    }
                }
            }
        });
    }

    public void feedNalu(final byte[] nalu, final int bufferLength) {
        worker.submit(new Runnable() {
            @Override
            public void run() {
                feedNaluNow(nalu, bufferLength);
            }
        });
    }

    /**
     * Expects a unit that starts with a 4-byte start code, so nalu[4] is the NAL header byte and
     * bufferLength - 4 bytes, header included, are sent.
     */
    private void feedNaluNow(byte[] nalu, int bufferLength) {
        long curTime = System.currentTimeMillis();
        // oldtime is set only once, so delay is ms since the first unit; times 90 gives 90 kHz
        // ticks, e.g. 40 ms later gives 3600.
        if (oldtime == 0) {
            oldtime = curTime;
            delay = 0;
        } else {
            delay = curTime - oldtime;
        }
        int type = nalu[4] & 0x1F;
        int length = bufferLength - 4;
        if (overflowAcquiredTimestamp > 0) {
            // After an overflow, drop NAL units until the queue drains and an access unit delimiter arrives
            if ((curTime - overflowAcquiredTimestamp) > 5000) {
                overflowListener.onQueueOverflowError(overflowSkippedNalsCnt);
                return;
            } else if (socket.buffersInQueue() > 0) {
                overflowSkippedNalsCnt++;
                return;
            } else if (type != 0x09) {
                overflowSkippedNalsCnt++;
                return;
            } else {
                overflowListener.onQueueOverflowResolved(overflowSkippedNalsCnt);
                overflowSkippedNalsCnt = 0;
                overflowAcquiredTimestamp = 0;
            }
        }
        try {
            // Up to 1375 bytes fit one packet: the unit, header included, is copied after the
            // 12-byte RTP header and committed as length + 12 bytes.
            if (length <= 1400 - 25) {
                activeInBuffer = socket.tryRequestBufferIn();
                //RTP header + NALU length + NALU payload
                System.arraycopy(nalu, 4, activeInBuffer, 12, length);
                socket.updateTimestampIn90k(delay * 90);
                socket.markNextPacket();

                socket.commitBuffer(length + 12);
                debugBuffer();

            } else {
                //Multi-Packet Fragmented Nal Unit (FU-A)
                byte[] FUAheader = new byte[2];
                // FU indicator keeps the original NRI bits and sets type 28 (FU-A); the FU header
                // carries the original type plus the start bit 0x80.
                FUAheader[0] = (byte)(nalu[4] & 0x60 & 0xFF);
                FUAheader[0] += 28;
                FUAheader[1] = (byte)type;
                FUAheader[1] += 0x80;

                // a starts at 1 because the original header byte is carried by the FU bytes; each
                // fragment holds up to 1373 bytes, e.g. length 3000 leaves 2999 bytes, sent as
                // 1373, 1373 and 253.
                for (int a = 1; a < length; ) {
                    //RTP header + NALU length + NALU payload
                    activeInBuffer = socket.tryRequestBufferIn();
                    //RTP header + NALU length + FUA header
                    activeInBuffer[12] = FUAheader[0];
                    activeInBuffer[13] = FUAheader[1];
                    socket.updateTimestampIn90k(delay * 90);

                    int lengthy = 1400 - 25 - 2;
                    if (lengthy > length - a) lengthy = length - a;

                    System.arraycopy(nalu, 4 + a, activeInBuffer, 14, lengthy);
                    a += lengthy;
                    if (a >= length) {
                        // The last fragment gets the end bit 0x40 and is the only packet of this
                        // unit on which markNextPacket is called.
                        activeInBuffer[13] += 0x40;
                        socket.markNextPacket();
                    }

                    socket.commitBuffer(lengthy + 12 + 2);
                    // Fragments after the first drop the start bit.
                    FUAheader[1] = (byte)(nalu[4] & 0x1F);//FU Header
                    debugBuffer();
                }
            }
        } catch (InterruptedException e) {
            mLogger.e(TAG, e.getMessage());
            e.printStackTrace();
            resetBuffer();
        } catch (BufferOverflowException e) {
            // A full queue starts the drop-until-recovery mode checked at the top; the unit being
            // sent counts as the first skipped one.
            mLogger.w(TAG, "Video Buffer Overflow");
            resetBuffer();
            overflowSkippedNalsCnt++;
            overflowAcquiredTimestamp = System.currentTimeMillis();
            overflowListener.onQueueOverflowWarning(socket.averageBitRate());
        }
    }

    public void resetBuffer() {
        info = new NaluExtractor();
    }

    private void debugBuffer() {
    }

    @Override
    public void start() {
        mLogger.i(TAG, "on Start...");
    }

    @Override
    public void stop() {
        mLogger.i(TAG, "on Stop...");
        // Each stream start makes a new packetizer, so this one's worker thread ends here.
        worker.shutdown();
    }
}
