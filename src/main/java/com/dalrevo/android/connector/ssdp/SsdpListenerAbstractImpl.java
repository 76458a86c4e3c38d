/*
 * Base class for an SSDP participant that wires the shared pieces together and lets subclasses
 * choose which roles run. The constructor builds a decoder with this object as its handler, a
 * ports monitor that keeps one party per active network interface and forwards their datagrams to
 * the decoder, and a notifier that sends periodic announcements through the monitor. startSsdp
 * reads the overridable switches and intervals, which are all off or zero here, so a subclass must
 * enable roles and supply payloads. onMessageReceived from the handler interface is not
 * implemented here and is left to subclasses.
 */
package com.dalrevo.android.connector.ssdp;

import android.content.Context;

import com.dalrevo.android.connector.ssdp.common.net.SsdpParty;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import timber.log.Timber;

public abstract class SsdpListenerAbstractImpl
        implements SsdpService, SsdpMessageDecoder.SsdpMessageHandler, SsdpNotifier.SsdpNotificationsConfigurationProvider {

    protected final Context mContext;

    protected SsdpPortsMonitor portsMonitor;
    private SsdpMessageDecoder networkListener;
    private SsdpNotifier notifier;

    /**
     * Package-visible flag, set only by startSsdp and stopSsdp, with no synchronization.
     */
    boolean isRunning = false;

    private final SocketAddress mMulticastGroupAddress;

    /**
     * Order matters: the decoder and monitor must exist before the monitor gets its listener, and
     * the notifier needs the monitor it sends through.
     */
    protected SsdpListenerAbstractImpl(Context context, String address, int port) {
        mContext = context;
        // This address is the group every outgoing notification packet is addressed to.
        mMulticastGroupAddress = new InetSocketAddress(address, port);
        networkListener = new SsdpMessageDecoder(this);
        portsMonitor = new SsdpPortsMonitor(this);
        portsMonitor.setDatagramListener(networkListener);
        notifier = new SsdpNotifier(this, portsMonitor);
    }

    @Override
    public void startSsdp() {
        // Repeated calls while running do nothing, so call stopSsdp first to apply changed
        // switches.
        if (isRunning()) {
            return;
        }

        // One monitor serves both listening roles, because it receives every datagram and the
        // decoder sorts them by start line.
        if (isMSearchListenerAllowed() || isNotificationListenerAllowed()) {
            portsMonitor.start();  // receive NOTIFY and MSEARCH
        }
        if (isNotificationSendingAllowed()) {
            // getNotifyInterval returns 0 unless overridden. The notifier substitutes its default
            // only for null, and Timer rejects a period of 0, so a non-positive interval is passed
            // as null.
            long notifyInterval = getNotifyInterval();
            notifier.startNotifications(notifyInterval > 0 ? Long.valueOf(notifyInterval) : null);
        }
        if (isMSearchSendingAllowed()) {
            startMSearch(getMSearchInterval());
        }
        // Set even when every switch is off, in which case nothing was started.
        isRunning = true;
    }

    @Override
    public void stopSsdp() {
        // Stops unconditionally, even if some parts never started. Stopping the monitor cancels
        // its interface scan timer but leaves already opened parties in its map.
        portsMonitor.stop();
        notifier.stopNotifications();
        isRunning = false;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Because stop only cancels the scan timer, this restart keeps the existing parties and
     * schedules a fresh scan that runs at once.
     */
    private void reStartMSearchListener() {
        Timber.w("Re-Starting MSearch listener");
        portsMonitor.stop();
        portsMonitor.start();
    }

    private void startMSearch(Long interval) {
        // TODO
    }

    // message handling
    @Override
    public void onMSearchReceived(SsdpParty party, DatagramPacket datagram) {
    }

    // message handling
    @Override
    public void onNotifyReceived(SsdpParty party, DatagramPacket datagram) {
    }

    /**
     * A subclass override supplies the reply text; replyToMSearch treats a null message as nothing
     * to send.
     */
    protected String prepareMSearchPayload() {
        return null;
    }

    /**
     * Replies by unicast to the address and port the M-SEARCH came from, through the same party
     * that received it, rather than to the multicast group.
     */
    protected void replyToMSearch(SsdpParty party, String messageToSend, DatagramPacket inputDatagram,  String dstUrl) {
        if (messageToSend == null)
            return; // no payload
        try {
            InetAddress inetAddress = inputDatagram.getAddress();
            int remotePort = inputDatagram.getPort();
            byte[] bytes = messageToSend.getBytes(StandardCharsets.UTF_8);
            DatagramPacket ucsResponsePacket = new DatagramPacket(
                    bytes,
                    bytes.length,
                    new InetSocketAddress(inetAddress, remotePort));
            party.send(ucsResponsePacket);
        } catch (IOException e) {
            Timber.e(e, "Send MSearch Response fail.");
            // A failed send is treated as a broken listener and triggers an immediate interface
            // rescan.
            reStartMSearchListener();
        }
    }

    /**
     * Skips the start line, then matches header names case-insensitively and splits at the first
     * colon only, so "ST: ugcs:vsm" yields ugcs:vsm. Lines without a colon are ignored, and null
     * means the header was not found. An empty message makes the first nextLine throw
     * NoSuchElementException.
     */
    protected String parseHeaderValue(String message, String headerName) {
        Scanner scanner = new Scanner(message);
        scanner.nextLine(); // skip first line
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();

            int idx = line.indexOf(':');
            if (idx < 0) {
                continue; // not a header line
            }
            String name = line.substring(0, idx).trim();
            if (headerName.equalsIgnoreCase(name)) {
                String value = line.substring(idx + 1).trim();
                return value;
            }
        }
        return null;
    }

    protected String parseHeaderValue(DatagramPacket datagram, String headerName) {
        // Decodes only the valid slice of the buffer, given by offset and length.
        String message = new String(datagram.getData(), datagram.getOffset(), datagram.getLength(), StandardCharsets.UTF_8);
        return parseHeaderValue(message, headerName);
    }

    @Override
    public SocketAddress getMulticastGroupAddress() {
        return mMulticastGroupAddress;
    }

    public SsdpNotifier getNotifier() {
        return notifier;
    }

    // intervals
    protected long getMSearchInterval() {
        return 0L;
    }

    /**
     * Zero means the notifier's default of 15 s is used, because startSsdp turns non-positive
     * values into null.
     */
    protected long getNotifyInterval() {
        return 0L;
    }

    // start senders & listeners switches
    protected boolean isMSearchListenerAllowed() {
        return false;
    }

    /**
     * The notifier also reads this on every timer tick, so an override can pause announcements
     * without stopping the timer.
     */
    @Override
    public boolean isNotificationSendingAllowed() {
        return false;
    }

    protected boolean isMSearchSendingAllowed() {
        return false;
    }

    protected boolean isNotificationListenerAllowed() {
        return false;
    }

    @Override
    public List<String> prepareNotificationPayloads(Inet4Address address) {
        // The notifier calls this once per interface with that interface's IPv4 address; null or
        // an empty list means nothing is sent on that interface.
        return null;
    }
}
