package com.dalrevo.mstreamer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.android.shared.utils.log.ToTimberLogger;
import com.dalrevo.mstreamer.rtp.RawH264StreamPacketizer;
import com.dalrevo.mstreamer.rtsp.client.RtspClient;
import com.dalrevo.mstreamer.rtsp.client.RtspClientImpl;
import com.dalrevo.mstreamer.rtsp.common.RtspClientServerListener;
import com.dalrevo.mstreamer.rtsp.server.LoopbackRtspServer;
import com.dalrevo.mstreamer.utils.ParameterDetector;
import com.dalrevo.mstreamer.video.H264Stream;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RtspPublishTest {
    private final Logger logger = new ToTimberLogger();
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
    private final RtspClientServerListener listener = new RtspClientServerListener() {
        @Override public void onMessage(int messageId) { }
        @Override public void onError(int messageId, Exception exception) { errors.add(messageId); }
        @Override public void onStateChange(int state) { states.add(state); }
    };

    /** SPS, PPS, an IDR slice too big for one packet, a P slice, then an AUD that closes the P slice. */
    private static byte[][] sampleNalus() {
        final byte[] idr = new byte[3000];
        final byte[] p = new byte[102];
        for (int i = 0; i < idr.length; i++) idr[i] = (byte) (i % 251 + 1);
        for (int i = 0; i < p.length; i++) p[i] = (byte) (i + 1);
        idr[0] = 0x65;
        p[0] = 0x41;
        return new byte[][] {{0x67, 0x42, (byte) 0xc0, 0x1f, (byte) 0xda, 0x01, 0x40}, {0x68, (byte) 0xce, 0x06, (byte) 0xe2}, idr, p};
    }

    private static byte[] annexB(byte[][] nalus) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] nalu : nalus) {
            out.writeBytes(new byte[] {0, 0, 0, 1});
            out.writeBytes(nalu);
        }
        out.writeBytes(new byte[] {0, 0, 0, 1, 0x09, (byte) 0xf0});
        return out.toByteArray();
    }

    @Test
    public void h264SampleIsPublishedToTheRtspServer() throws Exception {
        final LoopbackRtspServer server = new LoopbackRtspServer(logger);
        server.setServerPort(0);
        server.start();
        final byte[] sample = annexB(sampleNalus());

        // as RtspClientWithPrefs does: detect SPS/PPS in the feed, then build the session and start
        final List<ParameterDetector.StreamParameters> detected = new ArrayList<>();
        new ParameterDetector(detected::add).feedRaw(sample, sample.length);
        final ParameterDetector.StreamParameters params = detected.get(0);
        final RtspClientImpl client = new RtspClientImpl(logger, listener);
        client.setTransportMode(1);
        client.setServerAddress("localhost", server.getLocalPort());
        client.setStreamPath("/live/test");
        final RawH264StreamPacketizer packetizer = new RawH264StreamPacketizer(logger, client.getQueueOverflowListener());
        final H264Stream stream = new H264Stream(logger, packetizer);
        stream.setStreamParams(params.spsStr, params.ppsStr, params.profileLevel);
        final Session session = new Session();
        session.setSessionName("M300-1234");
        client.setSession(session);
        client.getSession().addVideoTrack(stream);
        client.startStream();
        assertEquals(RtspClient.STATE_STARTING, (int) states.poll(5, TimeUnit.SECONDS));
        assertEquals(RtspClient.STATE_STARTED, (int) states.poll(5, TimeUnit.SECONDS));
        assertTrue(server.isStreaming());
        assertEquals(Arrays.asList("OPTIONS", "ANNOUNCE", "SETUP", "RECORD"), server.methods);
        assertTrue(server.announcedSdp, server.announcedSdp.contains("s=M300-1234\r\n"));
        assertTrue(server.announcedSdp, server.announcedSdp.contains(
                "profile-level-id=42c01f;sprop-parameter-sets=Z0LAH9oBQA==,aM4G4g==;\r\na=control:trackID=0\r\n"));

        packetizer.feedRaw(sample, sample.length);
        final List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            packets.add(server.rtpPackets.poll(5, TimeUnit.SECONDS));
        }
        // sequence numbers follow each other, the IDR comes in 3 FU-A fragments, the last one marked
        final List<byte[]> nalus = new ArrayList<>();
        ByteArrayOutputStream fu = null;
        for (int i = 0; i < packets.size(); i++) {
            final byte[] p = packets.get(i);
            assertEquals(i, ((p[2] & 0xff) << 8 | (p[3] & 0xff)) - ((packets.get(0)[2] & 0xff) << 8 | (packets.get(0)[3] & 0xff)));
            if ((p[12] & 0x1f) == 28) {
                if ((p[13] & 0x80) != 0) {
                    fu = new ByteArrayOutputStream();
                    fu.write((p[12] & 0xe0) | (p[13] & 0x1f));
                }
                fu.write(p, 14, p.length - 14);
                if ((p[13] & 0x40) != 0) {
                    assertTrue((p[1] & 0x80) != 0);
                    nalus.add(fu.toByteArray());
                }
            } else {
                nalus.add(Arrays.copyOfRange(p, 12, p.length));
            }
        }
        assertArrayEquals(sampleNalus(), nalus.toArray(new byte[0][]));

        client.stopStream();
        assertEquals(RtspClient.STATE_STOPPING, (int) states.poll(5, TimeUnit.SECONDS));
        assertEquals(RtspClient.STATE_STOPPED, (int) states.poll(5, TimeUnit.SECONDS));
        server.stop();
    }

    @Test
    public void unreachableServerFailsTheStart() throws Exception {
        final LoopbackRtspServer server = new LoopbackRtspServer(logger);
        server.setServerPort(0);
        server.start();
        final int port = server.getLocalPort();
        server.stop();

        final RtspClientImpl client = new RtspClientImpl(logger, listener);
        client.setServerAddress("localhost", port);
        client.setStreamPath("/live/test");
        final H264Stream stream = new H264Stream(logger, new RawH264StreamPacketizer(logger, client.getQueueOverflowListener()));
        stream.setStreamParams("Z0LAH9oBQA==", "aM4G4g==", "42c01f");
        final Session session = new Session();
        session.addVideoTrack(stream);
        client.setSession(session);
        client.startStream();
        assertEquals(RtspClient.ERROR_CONNECTION_FAILED, (int) errors.poll(5, TimeUnit.SECONDS));
        assertEquals(RtspClient.STATE_STOPPED, client.getState());
    }
}
