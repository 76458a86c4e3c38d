/*
 * Drives an RTSP publishing client against a LoopbackRtspServer under Robolectric. setUp starts
 * the server on a free port, points the client's preferences at it and builds the client around
 * proxy objects for its container and video feed. Each test starts the client, waits for
 * WAITING_FOR_STREAM and pushes a hand-made Annex B H.264 buffer through onVideoReceive. The
 * assertions then read what the server recorded: the RTSP methods in order, the announced SDP and
 * the RTP packets, which are rebuilt into NAL units and compared with the sample.
 */
package com.dalrevo.android.mstreamer.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MediaStreamerStatus;
import com.dalrevo.android.mstreamer.activities.RtspClientPrefs;
import com.dalrevo.android.shared.utils.log.ToTimberLogger;
import com.dalrevo.mstreamer.rtsp.server.LoopbackRtspServer;
import com.dalrevo.mstreamer.utils.VideoFeedProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RtspClientWithPrefsTest {
    private final Logger logger = new ToTimberLogger();
    private final Context context = RuntimeEnvironment.getApplication();
    private final RtspClientPrefs prefs = new RtspClientPrefs(context);
    private final LoopbackRtspServer server = new LoopbackRtspServer(logger);
    private RtspClientWithPrefs streamer;

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port, and getLocalPort reads the one actually bound,
        // so the preferences can only be filled after start.
        server.setServerPort(0);
        server.start();
        prefs.setServerHost("localhost");
        prefs.setServerPort(server.getLocalPort());
        prefs.setServerPath("/live/test");
        // A zero retry interval; only the unreachable-server test raises it.
        prefs.setRetryInterval(0);
        // The name is written straight into the shared preferences under the stream-name key and
        // comes back as the SDP's s= line.
        prefs.prefs.edit().putString(RtspClientPrefs.PREF_RTSPCLIENT_STREAM_NAME_KEY, "M300-1234").apply();
        // a started container and a feed that is driven by hand below
        final MediaStreamerContainer container = (MediaStreamerContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MediaStreamerContainer.class}, (proxy, method, args) -> true);
        // The container's proxy answers every call with true; the feed's proxy answers every call
        // with null.
        final VideoFeedProvider feed = (VideoFeedProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VideoFeedProvider.class}, (proxy, method, args) -> null);
        streamer = new RtspClientWithPrefs(context, logger, feed, () -> null, LocalBroadcastManager.getInstance(context), container);
    }

    @After
    public void tearDown() {
        streamer.stop();
        server.stop();
    }

    /** SPS, PPS, an IDR slice too big for one packet, a P slice. */
    private static byte[][] sampleNalus() {
        // Unit bodies hold no zero bytes (values 1..251 and 1..102), so no start code can appear
        // inside a unit and the splitter can only cut at the real ones.
        final byte[] idr = new byte[3000];
        final byte[] p = new byte[102];
        for (int i = 0; i < idr.length; i++) idr[i] = (byte) (i % 251 + 1);
        for (int i = 0; i < p.length; i++) p[i] = (byte) (i + 1);
        // The first bytes are NAL headers: 0x65 is an IDR slice (type 5) and 0x41 a non-IDR slice
        // (type 1), while the SPS and PPS below begin with 0x67 (type 7) and 0x68 (type 8).
        idr[0] = 0x65;
        p[0] = 0x41;
        return new byte[][] {{0x67, 0x42, (byte) 0xc0, 0x1f, (byte) 0xda, 0x01, 0x40}, {0x68, (byte) 0xce, 0x06, (byte) 0xe2}, idr, p};
    }

    /** The sample in Annex B form; the AUD at the end closes the P slice. */
    private static byte[] annexB() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] nalu : sampleNalus()) {
            out.writeBytes(new byte[] {0, 0, 0, 1});
            out.writeBytes(nalu);
        }
        // An access unit delimiter (type 9) after the last slice.
        out.writeBytes(new byte[] {0, 0, 0, 1, 0x09, (byte) 0xf0});
        return out.toByteArray();
    }

    private void waitFor(MediaStreamerStatus.StatusType status) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, and the final assert reports the last status
        // seen.
        for (int i = 0; i < 100 && streamer.getStatus().stus != status; i++) {
            Thread.sleep(50);
        }
        assertEquals(status, streamer.getStatus().stus);
    }

    /** Starts and feeds the sample once the streamer waits for the stream parameters. */
    private byte[] startAndFeed() throws InterruptedException {
        assertTrue(streamer.start());
        waitFor(MediaStreamerStatus.StatusType.WAITING_FOR_STREAM);
        Thread.sleep(50);
        final byte[] sample = annexB();
        streamer.onVideoReceive(sample, sample.length);
        return sample;
    }

    /** The packetizers' worker threads still alive. */
    private static long packetizerWorkers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("thread-worker-RawH264StreamPacketizer-")).count();
    }

    @Test
    public void h264FeedIsPublishedToTheRtspServer() throws Exception {
        // Baseline taken before the client starts, so the final check only counts worker threads
        // beyond those already running.
        final long workers = packetizerWorkers();
        // the first feed gives the stream parameters, then the session is announced and recorded
        final byte[] sample = startAndFeed();
        waitFor(MediaStreamerStatus.StatusType.CONNECTED);
        assertEquals(Arrays.asList("OPTIONS", "ANNOUNCE", "SETUP", "RECORD"), server.methods);
        assertTrue(server.announcedSdp, server.announcedSdp.contains("s=M300-1234\r\n"));
        // profile-level-id is bytes 1 to 3 of the SPS (42 c0 1f), and sprop-parameter-sets carries
        // the SPS and the PPS in Base64, separated by a comma.
        assertTrue(server.announcedSdp, server.announcedSdp.contains(
                "profile-level-id=42c01f;sprop-parameter-sets=Z0LAH9oBQA==,aM4G4g==;\r\na=control:trackID=0\r\n"));

        streamer.onVideoReceive(sample, sample.length);
        final List<byte[]> packets = new ArrayList<>();
        // Six packets: SPS, PPS, three IDR fragments and the P slice; each poll waits up to 5 s
        // and yields null on timeout.
        for (int i = 0; i < 6; i++) {
            packets.add(server.rtpPackets.poll(5, TimeUnit.SECONDS));
        }
        // sequence numbers follow each other; the IDR comes in 3 FU-A fragments, the last one marked
        final int firstSeq = (packets.get(0)[2] & 0xff) << 8 | (packets.get(0)[3] & 0xff);
        final List<byte[]> nalus = new ArrayList<>();
        ByteArrayOutputStream fu = null;
        for (int i = 0; i < packets.size(); i++) {
            final byte[] p = packets.get(i);
            assertEquals(firstSeq + i, (p[2] & 0xff) << 8 | (p[3] & 0xff));
            // Low 5 bits of 28 in the payload's first byte mark an FU-A fragment; any other value
            // means the payload is one whole NAL unit.
            if ((p[12] & 0x1f) == 28) {
                // On the start bit the NAL header is rebuilt from the indicator's F and NRI bits
                // plus the FU header's type, e.g. indicator 0x7c and header 0x85 give 0x60 | 0x05
                // = 0x65.
                if ((p[13] & 0x80) != 0) {
                    fu = new ByteArrayOutputStream();
                    fu.write((p[12] & 0xe0) | (p[13] & 0x1f));
                }
                fu.write(p, 14, p.length - 14);
                // On the end bit the unit is complete, and this last fragment must also carry the
                // RTP marker bit in byte 1.
                if ((p[13] & 0x40) != 0) {
                    assertTrue((p[1] & 0x80) != 0);
                    nalus.add(fu.toByteArray());
                }
            } else {
                nalus.add(Arrays.copyOfRange(p, 12, p.length));
            }
        }
        assertArrayEquals(sampleNalus(), nalus.toArray(new byte[0][]));

        streamer.stop();
        waitFor(MediaStreamerStatus.StatusType.IDLE);
        // Polls until a fifth method has reached the server, for up to about 5 s.
        for (int i = 0; i < 100 && server.methods.size() < 5; i++) {
            Thread.sleep(50); // the TEARDOWN may still be on its way
        }
        assertEquals("TEARDOWN", server.methods.get(4));
        // the stopped stream's packetizer lets its worker thread end
        for (int i = 0; i < 100 && packetizerWorkers() > workers; i++) {
            Thread.sleep(50);
        }
        assertTrue(packetizerWorkers() <= workers);
    }

    @Test
    public void feedWithTwoStartCodesBackToBackUnderANonAsciiNameIsPublished() throws Exception {
        prefs.prefs.edit().putString(RtspClientPrefs.PREF_RTSPCLIENT_STREAM_NAME_KEY, "Drohne-\u00dc").apply();
        assertTrue(streamer.start());
        waitFor(MediaStreamerStatus.StatusType.WAITING_FOR_STREAM);
        Thread.sleep(50);
        // an empty unit (a start code right after another one) comes before the sample
        final ByteArrayOutputStream feed = new ByteArrayOutputStream();
        // Two start codes back to back enclose an empty unit ahead of the sample's SPS.
        feed.writeBytes(new byte[] {0, 0, 0, 1, 0, 0, 0, 1});
        feed.writeBytes(annexB());
        streamer.onVideoReceive(feed.toByteArray(), feed.size());

        waitFor(MediaStreamerStatus.StatusType.CONNECTED);
        assertEquals(Arrays.asList("OPTIONS", "ANNOUNCE", "SETUP", "RECORD"), server.methods);
        assertTrue(server.announcedSdp, server.announcedSdp.contains("s=Drohne-\u00dc\r\n"));
        // endsWith proves the control attribute is the SDP's last line.
        assertTrue(server.announcedSdp, server.announcedSdp.endsWith("a=control:trackID=0\r\n"));
    }

    @Test
    public void unreachableServerIsRetried() throws Exception {
        server.stop();
        // A nonzero retry interval, unlike setUp's 0, keeps the client in WAITING_RETRY long
        // enough to observe it.
        prefs.setRetryInterval(30);
        startAndFeed();
        waitFor(MediaStreamerStatus.StatusType.WAITING_RETRY);
    }
}
