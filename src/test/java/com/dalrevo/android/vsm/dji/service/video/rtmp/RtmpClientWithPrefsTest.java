package com.dalrevo.android.vsm.dji.service.video.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MediaStreamerStatus;
import com.dalrevo.android.mstreamer.activities.RtmpClientPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import dji.sdk.sdkmanager.DJISDKManager;
import standin.dji.StandInDrone;

@RunWith(RobolectricTestRunner.class)
public class RtmpClientWithPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // streaming switched on
    private final MediaStreamerContainer started = (MediaStreamerContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MediaStreamerContainer.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? true : null);

    @Test
    public void withoutServerUrlNothingStartsAndTheStatusSaysWhy() {
        // No RTMP URL has been stored in this test's application, so start must refuse.
        final RtmpClientWithPrefs client = new RtmpClientWithPrefs(context, new VehicleModelContainer(), started);

        assertFalse(client.start());
        final MediaStreamerStatus status = client.getStatus();
        assertEquals(MediaStreamerStatus.StatusType.FAILURE, status.stus);
        assertEquals("Set the RTMP server URL first", status.description);
        assertFalse(client.isRunning());
    }

    @Test
    public void aStreamToAListeningServerShowsStreamingAndReadyAfterStop() throws Exception {
        // Port 0 takes any free port, bound to loopback with a backlog of one; try-with-resources
        // closes it on every path.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final RtmpClientWithPrefs client = clientOfAnAircraftStreamingTo(server);

            assertTrue(client.start());
            // accept gives up after 5 s instead of hanging if the client never connects.
            server.setSoTimeout(5000);
            try (Socket publisher = server.accept()) {
                waitForStatus(client, MediaStreamerStatus.StatusType.CONNECTED);
                assertEquals("Streaming", client.getStatusString());
                assertTrue(client.isRunning());

                assertTrue(client.stop());
                waitForStatus(client, MediaStreamerStatus.StatusType.IDLE);
                assertEquals("Ready to stream", client.getStatusString());
                assertFalse(client.isRunning());
                // read returns -1, end of stream, because stop closed the client's side of the
                // connection.
                assertEquals(-1, publisher.getInputStream().read());
            }
        }
    }

    @Test
    public void aStreamToAPortWhereNothingListensShowsAsFailed() throws Exception {
        // Binding and then closing leaves a port that was free a moment ago and now has no
        // listener, so the connection attempt is refused.
        final ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        final RtmpClientWithPrefs client = clientOfAnAircraftStreamingTo(closed);

        assertTrue(client.start());
        waitForStatus(client, MediaStreamerStatus.StatusType.FAILURE);
        // The failure status carries the code -1 in its text.
        assertEquals("RTMP streaming failed (code -1)", client.getStatusString());
    }

    /** The stand-in aircraft connected, and the URL set as the user sets it, to the server's address. */
    private RtmpClientWithPrefs clientOfAnAircraftStreamingTo(ServerSocket server) {
        StandInDrone.resetStandIn();
        DJISDKManager.getInstance().standInSetProduct(new StandInDrone(47.0, 8.0).aircraft());
        final VehicleModelContainer vehicles = new VehicleModelContainer();
        vehicles.connect(VehicleType.DJI_PHANTOM_4_PRO_V2, StandInDrone.SERIAL_NUMBER);
        new RtmpClientPrefs(context).setRtmpClientUrl(
                "rtmp://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/live/test");
        return new RtmpClientWithPrefs(context, vehicles, started);
    }

    private static void waitForStatus(RtmpClientWithPrefs client, MediaStreamerStatus.StatusType type) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s; it returns quietly on timeout, and the caller's
        // next assertion reports the failure.
        for (int i = 0; i < 250 && client.getStatus().stus != type; i++) {
            Thread.sleep(20);
        }
    }
}
