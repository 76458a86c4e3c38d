package com.dalrevo.android.vsm.dji.service.video.videoserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MediaStreamerStatus;
import com.dalrevo.android.mstreamer.activities.MstreamerPrefs;
import com.dalrevo.android.mstreamer.activities.UgcsVideoserverClientPrefs;
import com.dalrevo.android.shared.utils.log.ToTimberLogger;
import com.dalrevo.android.vsm.dji.service.DjiVideoFeedProvider;
import com.dalrevo.android.vsm.dji.service.OriginLocationService;
import com.dalrevo.android.vsm.dji.ucs.ssdp.SsdpListenerImpl;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dji.sdk.camera.VideoFeeder;
import dji.sdk.sdkmanager.DJISDKManager;
import standin.dji.StandInDrone;

/**
 * The aircraft's feed goes through the feed provider to the video server the SSDP adapter found,
 * here a UDP socket on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoserverClientWithPrefsTest {
    /**
     * Arbitrary bytes sent as one frame, expected back unchanged in one datagram.
     */
    private static final byte[] FRAME = {0, 0, 0, 1, 0x65, 0x11, 0x22, 0x33};

    private final Context context = RuntimeEnvironment.getApplication();
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    /**
     * Each handler gets its own started HandlerThread, so SSDP parsing and the adapter's work run
     * off the main looper and can be drained separately.
     */
    private final Handler ssdpHandler = handler("ssdp");
    private final Handler adapterHandler = handler("videoserver.ssdp");
    private DatagramSocket server;
    private SsdpListenerImpl ssdpListener;
    private VideoserverClientWithPrefs client;

    @Before
    public void setUp() throws Exception {
        StandInDrone.resetStandIn();
        // a connected aircraft: its video link is up
        DJISDKManager.getInstance().standInSetProduct(new StandInDrone(47.0, 8.0).aircraft());
        final VehicleModelContainer vehicles = new VehicleModelContainer();
        vehicles.connect(VehicleType.DJI_PHANTOM_4_PRO_V2, StandInDrone.SERIAL_NUMBER);
        // UDP is chosen before the client is built, so only UDP announcements count; commit writes
        // it synchronously.
        new UgcsVideoserverClientPrefs(context).prefs.edit()
                .putString(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY, "UDP").commit();
        server = new DatagramSocket(0, loopback);
        // The short receive timeout lets the sending loop resend until the provider passes frames
        // on.
        server.setSoTimeout(100);

        final VsmToUcsConnector ucs = stub(VsmToUcsConnector.class);
        // The connector supplier always returns the same stub, and the listener runs its work on
        // ssdpHandler.
        ssdpListener = new SsdpListenerImpl(vehicles, context, new BaseVsmAppPrefs(context), () -> ucs, null, ssdpHandler);
        // as the main service wires them
        final UgcsVideoserverSSDPAdapter adapter = new UgcsVideoserverSSDPAdapter(adapterHandler, new ToTimberLogger(), ssdpListener, ucs);
        ssdpListener.addAdditionalSsdpMessageListener(adapter);
        final DjiVideoFeedProvider feedProvider = new DjiVideoFeedProvider(vehicles, new MstreamerPrefs(context));
        client = new VideoserverClientWithPrefs(context, feedProvider, LocalBroadcastManager.getInstance(context), adapter,
                vehicles, stub(MediaStreamerContainer.class), stub(OriginLocationService.class), null);
    }

    @After
    public void tearDown() {
        // The client is destroyed before its target socket is closed.
        client.destroy();
        server.close();
    }

    @Test
    public void streamsTheAircraftFeedToTheServerFoundBySsdp() throws Exception {
        // The Location names the loopback address and the server socket's port, and the sender is
        // loopback too, so host and sender match.
        announce("ugcs:video-server:input:udp", "udp://" + loopback.getHostAddress() + ":" + server.getLocalPort());
        // Waits until the client reports its stream connected to the announced server.
        await(() -> client.getStreamsStatus().singleStatus == MediaStreamerStatus.StatusType.CONNECTED);

        final VideoFeeder feeder = VideoFeeder.getInstance();
        final DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        // Up to 51 sends, each followed by a 100 ms receive; the assertion fails once i reaches
        // 50, after about 5 s without a datagram.
        for (int i = 0; ; i++) {
            // the provider picks up the feed on its own thread; send until it passes frames on
            feeder.standInSend(feeder.getPrimaryVideoFeed(), FRAME);
            try {
                server.receive(packet);
                break;
            } catch (SocketTimeoutException e) {
                assertTrue("no video reached the server", i < 50);
            }
        }
        // Only the received length of the 2048-byte buffer is compared.
        assertArrayEquals(FRAME, Arrays.copyOf(packet.getData(), packet.getLength()));
    }

    @Test
    public void ignoresServersOfAnotherProtocolOrAnotherAddress() throws Exception {
        // URTP while UDP is chosen; a Location naming a host instead of the sender's address
        announce("ugcs:video-server:input:urtp", "urtp+connect://" + loopback.getHostAddress() + ":" + server.getLocalPort());
        // The host is given as localhost, not as the sender's address, so this server is ignored
        // as well.
        announce("ugcs:video-server:input:udp", "udp://localhost:" + server.getLocalPort());
        // The SSDP handler is drained first, since its work passes messages on to the adapter;
        // draining the adapter afterwards covers whatever it received.
        drain(ssdpHandler);
        drain(adapterHandler);

        assertEquals(MediaStreamerStatus.StatusType.IDLE, client.getStreamsStatus().singleStatus);
        // No UDP server was recorded, and the status stays IDLE.
        assertEquals(null, client.ugcsVideoserverSSDPAdapter.getFirstAvailableSsdpServerFor(UgcsVideoserverClientPrefs.StreamProtocol.UDP));
    }

    private void announce(String type, String location) {
        // A minimal NOTIFY with CRLF line ends and an empty line ending the headers, as if sent
        // from loopback.
        ssdpListener.onMessageReceived("NOTIFY * HTTP/1.1\r\nNT: " + type + "\r\nLocation: " + location + "\r\n\r\n", loopback);
    }

    private static Handler handler(String name) {
        final HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    private static void drain(Handler handler) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // A handler runs its messages in order, so when this one counts down, everything posted
        // before it without delay has run.
        handler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * At most 250 rounds of 20 ms, about 5 s, then the assertion reports whether the condition
     * ever held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Answers true, 0 or null: a started streamer container, a connector with id 0, no stored origin. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        // Void methods also get null here, which the proxy ignores for them.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? (Object) 0 : null);
    }
}
