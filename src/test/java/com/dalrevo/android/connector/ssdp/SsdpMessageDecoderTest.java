/*
 * Feeds three raw SSDP datagrams through SsdpMessageDecoder and records, in order, each handler
 * callback it triggers. Each callback appends a tag to the shared calls list, so one assertion
 * checks both which callbacks ran and their order. For every datagram the raw-message callback
 * comes first. An M-SEARCH or NOTIFY start line is then followed by its own callback. A response
 * start line gets only the raw-message callback.
 */
package com.dalrevo.android.connector.ssdp;

import static org.junit.Assert.assertEquals;

import com.dalrevo.android.connector.ssdp.common.net.DatagramParty;
import com.dalrevo.android.connector.ssdp.common.net.SsdpParty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SsdpMessageDecoderTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * A dynamic proxy whose invocation handler returns null for every call; the decoder only
     * receives it as an argument here.
     */
    private final SsdpParty party = (SsdpParty) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{SsdpParty.class}, (proxy, method, args) -> null);

    private final SsdpMessageDecoder decoder = new SsdpMessageDecoder(new SsdpMessageDecoder.SsdpMessageHandler() {
        @Override
        public void onMSearchReceived(SsdpParty party, DatagramPacket datagram) {
            calls.add("msearch");
        }

        @Override
        public void onNotifyReceived(SsdpParty party, DatagramPacket datagram) {
            calls.add("notify");
        }

        @Override
        public void onMessageReceived(String message, InetAddress destinationAddress) {
            // Keeps just the start line, cut at the first carriage return, so the expected strings
            // do not depend on the headers.
            calls.add("message:" + message.substring(0, message.indexOf('\r')));
        }
    });

    private void receive(String message) {
        final byte[] data = message.getBytes(StandardCharsets.UTF_8);
        // The message is encoded as UTF-8 and the packet is addressed to the loopback interface.
        final DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 1991);
        decoder.datagramReceived(party, new DatagramParty.DatagramEvent(this, packet));
    }

    @Test
    public void dispatchesByStartLineAfterTheRawMessage() {
        // All three messages carry SsdpConstants.UCS_VSM_ST in their ST or NT header, so only the
        // start line differs between them.
        receive("M-SEARCH * HTTP/1.1\r\nST: " + SsdpConstants.UCS_VSM_ST + "\r\n\r\n");
        receive("NOTIFY * HTTP/1.1\r\nNT: " + SsdpConstants.UCS_VSM_ST + "\r\n\r\n");
        receive("HTTP/1.1 200 OK\r\nST: " + SsdpConstants.UCS_VSM_ST + "\r\n\r\n");

        // Five entries from three datagrams: the M-SEARCH and NOTIFY datagrams add two entries
        // each, and the 200 OK response adds one.
        assertEquals(List.of("message:M-SEARCH * HTTP/1.1", "msearch",
                "message:NOTIFY * HTTP/1.1", "notify",
                "message:HTTP/1.1 200 OK"), calls);
    }
}
