/*
 * Classifies each datagram that the ports monitor forwards by its first line, then hands it to the
 * handler. Every datagram first goes to onMessageReceived as UTF-8 text along with its sender
 * address. An M-SEARCH or NOTIFY start line then also triggers the matching typed callback, and
 * any other start line stops there. PacketGenerator is the callback the ports monitor uses to
 * build per-interface packets.
 */
package com.dalrevo.android.connector.ssdp;

import com.dalrevo.android.connector.ssdp.common.net.DatagramParty;
import com.dalrevo.android.connector.ssdp.common.net.SsdpParty;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

public class SsdpMessageDecoder  implements SsdpParty.DatagramListener {
    interface SsdpMessageHandler {
        // order of method calls: onMessageReceived->onMSearchReceived|onNotifyReceived
        void onMSearchReceived(SsdpParty party, DatagramPacket datagram);
        void onNotifyReceived(SsdpParty party, DatagramPacket datagram);
        void onMessageReceived(String message, InetAddress destinationAddress);
    }
    /**
     * Called once per active interface; returning null sends nothing on that interface.
     */
    interface PacketGenerator {
        List<DatagramPacket> generatePackets(NetworkInterface iface, SsdpParty party);
    }

    private SsdpMessageHandler handler;

    SsdpMessageDecoder(SsdpMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void datagramReceived(SsdpParty party, DatagramParty.DatagramEvent event) {
        // Null inputs are dropped silently.
        if (party == null || event == null)
            return;  // bad input

        DatagramPacket datagram = event.getDatagram();
        if (datagram == null)
            return; // nothing to process

        String startLine = parseStartLine(datagram);
        // Runs before the start line check, so the raw callback sees every message, including ones
        // neither typed callback receives.
        handler.onMessageReceived(new String(datagram.getData(), datagram.getOffset(), datagram.getLength(), StandardCharsets.UTF_8), datagram.getAddress());

        // Exact, case-sensitive match against the whole first line, so trailing spaces or another
        // HTTP version leave the message unclassified.
        if (startLine.equals(SsdpService.SL_MSEARCH)) {
            handler.onMSearchReceived(party, datagram);
        } else if (startLine.equals(SsdpService.SL_NOTIFY)) {
            handler.onNotifyReceived(party, datagram);
        }
    }

    private String parseStartLine(String message) {
        // nextLine splits at any line terminator, so CRLF endings are stripped; an empty datagram
        // makes it throw NoSuchElementException out of datagramReceived.
        return new Scanner(message).nextLine();
    }

    private String parseStartLine(DatagramPacket datagram) {
        String message = new String(datagram.getData(), datagram.getOffset(), datagram.getLength(), StandardCharsets.UTF_8);
        return parseStartLine(message);
    }

}
