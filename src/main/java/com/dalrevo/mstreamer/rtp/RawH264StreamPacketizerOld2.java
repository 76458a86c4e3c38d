/*
 * Packetizes H.264 NAL units into RTP with the same single-packet and FU-A splitting, fed from raw
 * streams on one worker thread or by direct calls to feedNaluNow. When built with a list of preset
 * I-frames, it sends those in place of the incoming units first, cycling the list several times
 * before passing input through. An empty socket buffer drops the current unit and resets the
 * extractor state.
 */
package com.dalrevo.mstreamer.rtp;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.mstreamer.utils.NaluExtractor;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class RawH264StreamPacketizerOld2 extends AbstractPacketizer {
    private final static String TAG = RawH264StreamPacketizerOld2.class.getSimpleName();

    // Raw stream info
    private NaluExtractor info;

    /**
     * Index of the next preset unit to send, and how many more full passes over the list remain
     * after the current one.
     */
    private int iFramesSent = 0;
    private int repeatIframesSending = 3;

    long oldtime = 0;
    long delay = 0;

    /**
     * Leaves iFrames null, so incoming units are never replaced.
     */
    @Deprecated
    public RawH264StreamPacketizerOld2(Logger logger) {
        super(logger);

        resetBuffer();
    }
    private ArrayList<byte[]> iFrames;
    public RawH264StreamPacketizerOld2(Logger mLogger, ArrayList<byte[]> iFrames) {
        super(mLogger);
        this.iFrames = iFrames;

        resetBuffer();
    }

    /**
     * One thread, so feedRaw work runs in submission order; direct feedNaluNow calls run on the
     * caller's thread instead.
     */
    protected final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setNameFormat("thread-worker-" + RawH264StreamPacketizerOld2.class.getSimpleName() + "-%d").build()
    );


    public void feedRaw(byte[] videoBuffer, int size) {
        worker.submit(() -> {
            ArrayList<byte[]> nalus = NaluExtractor.process(videoBuffer, size, info);
            if (nalus != null) {
                for (byte[] nalu : nalus) {
                    feedNaluNow(nalu, nalu.length);
                }
            }
        });
    }

    /**
     * Length is taken from nalu.length, so it matches the preset unit when one replaces the input.
     */
    public void feedNaluNow(byte[] nalu, int nsize) {

        // Preset I-frames replace the incoming NAL units until they have been sent the configured number of times
        if (iFrames != null && iFramesSent < iFrames.size()) {
            nalu = iFrames.get(iFramesSent);

            iFramesSent++;
            // With two preset units and repeatIframesSending 3, the list is sent four times,
            // replacing the first eight incoming units; afterwards iFramesSent equals the size and
            // input passes through.
            if (iFramesSent == iFrames.size() && repeatIframesSending > 0) {
                repeatIframesSending--;
                iFramesSent = 0;
            }
        }
        if (oldtime == 0) {
            oldtime = System.currentTimeMillis();
            delay = 0;
        }
        int type = nalu[4] & 0x1F;
        int length = nalu.length - 4;
        // oldtime is set only once, so delay is ms since the first unit; times 90 gives the 90 kHz
        // RTP clock.
        delay = System.currentTimeMillis() - oldtime;
        try {
            if (length <= 1400 - 25) {
                activeInBuffer = socket.tryRequestBufferIn();
                // A null buffer drops the unit and replaces the extractor state.
                if (activeInBuffer == null) {
                    resetBuffer();
                    return;
                }
                //RTP header + NALU length + NALU payload
                System.arraycopy(nalu, 4, activeInBuffer, 12, length);
                socket.updateTimestampIn90k(delay * 90);
                socket.markNextPacket();

                socket.commitBuffer(length + 12);

            } else {
                //Multi-Packet Fragmented Nal Unit (FU-A)
                byte[] FUAheader = new byte[2];
                // FU indicator: original NRI bits plus type 28; FU header: original type plus
                // start bit 0x80, cleared after the first fragment and given end bit 0x40 on the
                // last.
                FUAheader[0] = (byte)(nalu[4] & 0x60 & 0xFF);
                FUAheader[0] += 28;
                FUAheader[1] = (byte)type;
                FUAheader[1] += 0x80;

                // Starts after the original header byte; each fragment carries up to 1373 bytes
                // and is committed as fragment length + 14 bytes.
                for (int a = 1; a < length; ) {
                    //RTP header + NALU length + NALU payload
                    activeInBuffer = socket.tryRequestBufferIn();
                    if (activeInBuffer == null) {
                        resetBuffer();
                        return;
                    }
                    //RTP header + NALU length + FUA header
                    activeInBuffer[12] = FUAheader[0];
                    activeInBuffer[13] = FUAheader[1];
                    socket.updateTimestampIn90k(delay * 90);

                    int lengthy = 1400 - 25 - 2;
                    if (lengthy > length - a) lengthy = length - a;

                    System.arraycopy(nalu, 4 + a, activeInBuffer, 14, lengthy);
                    a += lengthy;
                    if (a >= length) {
                        activeInBuffer[13] += 0x40;
                        socket.markNextPacket();
                    }

                    socket.commitBuffer(lengthy + 12 + 2);
                    FUAheader[1] = (byte)(nalu[4] & 0x1F);//FU Header
                }
            }
        } catch (InterruptedException e) {
            // An interrupted wait for a buffer drops the rest of the unit and resets the extractor
            // state.
            mLogger.e(TAG, e.getMessage());
            e.printStackTrace();
            resetBuffer();
        }
    }

    public void resetBuffer() {
        info = new NaluExtractor();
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
