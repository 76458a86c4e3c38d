/*
 * Tests the SSDP messages of SsdpListenerImpl without a network. The connector is a dynamic proxy
 * that answers only getConnectionPort, with 54322, and an SsdpParty proxy collects the packets
 * sent. The tests check the NOTIFY payloads built for an address and the reply to M-SEARCH
 * requests.
 */
package com.dalrevo.android.vsm.ucs.ssdp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalrevo.android.connector.ssdp.common.net.SsdpParty;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.vsm.dji.ucs.ssdp.SsdpListenerImpl;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DjiSsdpListenerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final VehicleModelContainer vehicles = new VehicleModelContainer();
    private final VsmToUcsConnector connector = (VsmToUcsConnector) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{VsmToUcsConnector.class},
            (proxy, method, args) -> method.getName().equals("getConnectionPort") ? 54322 : null);
    private final SsdpListenerImpl listener = new SsdpListenerImpl(vehicles, context, new BaseVsmAppPrefs(context),
            () -> connector, null, new Handler(Looper.getMainLooper()));
    private final Inet4Address loopback = (Inet4Address) InetAddress.getLoopbackAddress();

    @Test
    public void announcesTheVsmAndTheVideoOfAConnectedVehicle() {
        listener.rtspLocation = "rtsp://127.0.0.1:5554/live";
        final String vsm = "NOTIFY * HTTP/1.1\r\nNT: ugcs:vsm\r\nUSN: DJI Android VSM\r\nLocation: tcp://127.0.0.1:54322\r\n\r\n";
        // With no vehicle only the VSM notice is built; once a vehicle connects, a second payload
        // advertises the video at rtspLocation. Every payload ends with an empty line (CRLF
        // twice).
        assertEquals(List.of(vsm), listener.prepareNotificationPayloads(loopback));

        vehicles.connect(VehicleType.EMU_COPTER, "sn-1");
        assertEquals(List.of(vsm, "NOTIFY * HTTP/1.1\r\nNT: ugcs:video\r\nUSN: DJI Android Video\r\n"
                + "Location: rtsp://127.0.0.1:5554/live\r\n\r\n"), listener.prepareNotificationPayloads(loopback));
    }

    @Test
    public void answersOnlySearchesForTheVsm() {
        final List<DatagramPacket> replies = new ArrayList<>();
        final SsdpParty party = (SsdpParty) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SsdpParty.class},
                (proxy, method, args) -> {
                    // Only one-argument send calls are recorded; every other call on the party
                    // does nothing.
                    if (method.getName().equals("send") && args.length == 1) {
                        replies.add((DatagramPacket) args[0]);
                    }
                    return null;
                });

        // The video search gets no reply; the VSM search gets exactly one, sent back to the
        // searcher's address and port 40001 set in search().
        listener.onMSearchReceived(party, search("ugcs:video"));
        listener.onMSearchReceived(party, search("ugcs:vsm"));

        assertEquals(1, replies.size());
        assertEquals(new InetSocketAddress(loopback, 40001), replies.get(0).getSocketAddress());
        assertEquals("HTTP/1.1 200 OK\r\nST: ugcs:vsm\r\nUSN: DJI Android VSM\r\nLocation: tcp://127.0.0.1:54322\r\n\r\n",
                new String(replies.get(0).getData(), 0, replies.get(0).getLength(), StandardCharsets.UTF_8));
    }

    private DatagramPacket search(String target) {
        // A minimal M-SEARCH request that carries only the ST header with the searched target.
        final byte[] data = ("M-SEARCH * HTTP/1.1\r\nST: " + target + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        return new DatagramPacket(data, data.length, loopback, 40001);
    }
}
