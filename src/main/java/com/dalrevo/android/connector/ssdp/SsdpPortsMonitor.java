/*
 * Keeps one multicast party open per active network interface and routes traffic through them.
 * start runs a timer task at once and then every ten seconds. The task compares the current
 * interfaces with the map of open parties, closing parties for interfaces that are gone and
 * creating ones for new interfaces. Each party reports received datagrams back to this object,
 * which forwards them to the single listener set by setDatagramListener. Sends go through
 * sendToAllActiveParties under the same lock the scan uses, so the party map cannot change
 * mid-send.
 */
package com.dalrevo.android.connector.ssdp;

import com.dalrevo.android.connector.network.NetworkUtils;
import com.dalrevo.android.connector.ssdp.common.net.DatagramParty;
import com.dalrevo.android.connector.ssdp.common.net.SsdpParty;
import com.dalrevo.android.connector.ssdp.common.net.SsdpPartyWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class SsdpPortsMonitor implements SsdpParty.DatagramListener {

    interface SsdpConfigurationProvider {
        SocketAddress getMulticastGroupAddress();
    }

    /**
     * 20 * 500 = 10000 ms, the period between interface scans.
     */
    private static final int PARTIES_UPDATE_TIMEOUT_MS = 20 * 500;

    // network stuff
    private final SsdpConfigurationProvider handler;

    // Active parties
    private final Object partiesLocker = new Object();
    /**
     * Guarded by partiesLocker and keyed by interface, so a party can be found or closed when its
     * interface changes.
     */
    private final Map<NetworkInterface, SsdpParty> activeParties = new HashMap<>();

    private Timer partiesUpdate;

    /**
     * Receives datagrams from all parties; while null, they are dropped.
     */
    private SsdpParty.DatagramListener datagramListener;

    SsdpPortsMonitor(SsdpConfigurationProvider handler) {
        this.handler = handler;
    }

    public void setDatagramListener(SsdpParty.DatagramListener datagramListener) {
        this.datagramListener = datagramListener;
    }

    @Override
    public void datagramReceived(SsdpParty party, DatagramParty.DatagramEvent args) {
        if (datagramListener != null) {
            datagramListener.datagramReceived(party, args);
        }
    }

    public void start() {
        // Cancelling the old timer first stops a second start from running two scan loops.
        if (partiesUpdate != null) {
            partiesUpdate.cancel();
        }
        partiesUpdate = new Timer();
        partiesUpdate.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Catching everything keeps scanning alive, since an exception escaping a
                        // TimerTask cancels its Timer.
                        try {
                            updateActiveParties();
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                },
                0,
                PARTIES_UPDATE_TIMEOUT_MS);
    }

    public void stop() {
        if (partiesUpdate != null) {
            partiesUpdate.cancel();
            partiesUpdate = null;
        }
    }

    private void updateActiveParties() throws SocketException {
        synchronized (partiesLocker) {
            // activeIfaces is a live view of the map keys, so interfaces removed by
            // disableInterface disappear from it as the loop runs.
            Set<NetworkInterface> activeIfaces = activeParties.keySet();
            Set<NetworkInterface> currentIfaces = NetworkUtils.getActiveNetworkInterfaces();
            // Set equality, so the order in which interfaces are listed does not matter.
            if (activeIfaces.equals(currentIfaces)) {
                return; // interfaces not changed
            }

            // interfaces changed

            // remove parties for disabled network interfaces
            Set<NetworkInterface> inactiveIfaces = new HashSet<>(activeIfaces);
            // For example, with open {wlan0, eth0} and current {wlan0, rmnet0}, eth0 is disabled,
            // rmnet0 is enabled, and wlan0 is left untouched.
            inactiveIfaces.removeAll(currentIfaces);
            for (NetworkInterface inactiveIface : inactiveIfaces) {
                try {
                    disableInterface(inactiveIface);
                } catch (Exception e) {
                    Timber.e(e, "Service discovery error");
                }
            }

            // enable new parties
            Set<NetworkInterface> newIfaces = currentIfaces;
            // Edits the set returned by getActiveNetworkInterfaces directly; that set is not used
            // after this.
            newIfaces.removeAll(activeIfaces);
            for (NetworkInterface newIface : newIfaces) {
                try {
                    // A failure on one interface is logged and the rest are still processed.
                    enableInterface(newIface);
                } catch (Exception e) {
                    Timber.e(e, "Service discovery error");
                }
            }
        }
    }

    /**
     * Called only from the scan, while partiesLocker is held.
     */
    private synchronized void enableInterface(NetworkInterface iface) throws IOException {
        SsdpPreconditions.checkNotNull(iface);
        // The cast requires the provider to return an InetSocketAddress, which the listener base
        // class does.
        SsdpParty party = SsdpPartyWrapper.create(
                (InetSocketAddress) handler.getMulticastGroupAddress(),
                iface);
        // A null party leaves the interface out of the map, so the next scan sees a difference and
        // tries it again.
        if (party == null) {
            return;
        }
        // Registers this monitor so the party's datagrams reach datagramListener.
        party.addDatagramListener(this);
        activeParties.put(iface, party);

        Timber.i("Service discovery: Network interface enabled: %s", iface.getDisplayName());
    }

    private synchronized void disableInterface(NetworkInterface iface) {
        SsdpPreconditions.checkNotNull(iface);
        SsdpParty party = activeParties.remove(iface);
        if (party != null) {
            party.close();
        }
        Timber.i("Service discovery: Network interface disabled: %s", iface.getDisplayName());
    }

    public NetworkInterface findInterface(SsdpParty party) {
        synchronized (partiesLocker) {
            for (Map.Entry<NetworkInterface, SsdpParty> entry : activeParties.entrySet()) {
                // Identity comparison, so only the exact party object held in the map matches.
                if (entry.getValue() == party) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }


    /**
     * Calls the generator once per party. An IOException on one party is logged and sending
     * continues on the others. A RuntimeException from the generator or from send is not caught
     * and ends the loop.
     */
    public void sendToAllActiveParties(SsdpMessageDecoder.PacketGenerator generator) {
        synchronized (partiesLocker) {
            for (Map.Entry<NetworkInterface, SsdpParty> entry : activeParties.entrySet()) {
                NetworkInterface iface = entry.getKey();
                SsdpParty party = entry.getValue();
                try {
                    List<DatagramPacket> packets = generator.generatePackets(iface, party);
                    if (packets != null) {
                        for (DatagramPacket packet : packets) {
                            party.send(packet);
                        }
                    }
                } catch (IOException e) {
                    Timber.e(e, "Send message error");
                }
            }
        }
    }

    public void sendToAllActiveParties(DatagramPacket packet) {
        // The same packet instance is sent on every party.
        sendToAllActiveParties((iface,party) -> Collections.singletonList(packet));
    }
}
