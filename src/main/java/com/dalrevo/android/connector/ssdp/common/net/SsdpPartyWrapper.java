/*
 * Presents two MulticastParty sockets on one network interface as one SsdpParty. One is bound to
 * the interface's IPv4 address on an ephemeral port and sends every outgoing message, so unicast
 * replies come back to it. The other is bound to the group's port on the wildcard address and
 * receives multicast traffic. Both join the group, run background receive threads and report to
 * this wrapper, which passes every packet on to its own listener list. Construction starts those
 * threads, so close must be called to stop them.
 */
package com.dalrevo.android.connector.ssdp.common.net;

import static com.dalrevo.android.connector.ssdp.SsdpPreconditions.checkNotNull;

import com.dalrevo.android.connector.network.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SsdpPartyWrapper implements SsdpParty, DatagramParty.DatagramListener {

	/**
	 * Fired from both receive threads; a copy-on-write list lets iteration proceed while listeners
	 * are added or removed.
	 */
	private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
	private MulticastParty unicastBindedParty;
	private MulticastParty portBindedParty;


	/**
	 * Returns null instead of throwing when the interface has no IPv4 address.
	 */
	public static SsdpPartyWrapper create(InetSocketAddress groupAddress, NetworkInterface interf)
			throws IOException {
		Inet4Address inet4Address = NetworkUtils.getInet4Address(interf);
		if (inet4Address == null) {
			return null;
		}
		return new SsdpPartyWrapper(groupAddress, interf, inet4Address);
	}

	private SsdpPartyWrapper(
			InetSocketAddress groupAddress,
			NetworkInterface interf,
			Inet4Address localAddress) throws IOException {
		int localPort = groupAddress.getPort();

		// create SSDP party for outgoing messages and unicast SSDP messages
		unicastBindedParty = MulticastParty.create(localAddress, 0);
		// Joining on the send socket too means multicast also arrives there, so both listeners may
		// report the same packet.
		unicastBindedParty.joinGroup(groupAddress, interf);
		unicastBindedParty.addDatagramListener(this);
		unicastBindedParty.receiveInBackground();

		// create SSDP party for muliticast SSDP messages
		portBindedParty = MulticastParty.create(localPort);
		portBindedParty.joinGroup(groupAddress, interf);
		portBindedParty.addDatagramListener(this);
		portBindedParty.receiveInBackground();
	}

	@Override
	public void send(DatagramPacket datagram) throws IOException {
		unicastBindedParty.send(datagram);
	}

	@Override
	public void send(byte[] data, SocketAddress remoteAddress) throws IOException {
		unicastBindedParty.send(data, remoteAddress);
	}

	@Override
	public void close() {
		// Closing both parties stops both receive threads.
		unicastBindedParty.close();
		portBindedParty.close();
	}

	@Override
	public void addDatagramListener(DatagramListener listener) {
		checkNotNull(listener);
		listeners.add(listener);
	}

	@Override
	public void removeDatagramListener(DatagramListener listener) {
		checkNotNull(listener);
		listeners.remove(listener);
	}

	@Override
	public void datagramReceived(DatagramParty server, DatagramParty.DatagramEvent event) {
		// The event's source is still the inner DatagramParty, while listeners get this wrapper as
		// server.
		fireDatagramReceived(event);
	}

	private void fireDatagramReceived(DatagramParty.DatagramEvent event) {
		checkNotNull(event);

		for (EventListener listener : listeners) {
			if (listener instanceof DatagramListener) {
				((DatagramListener)listener).datagramReceived(this, event);
			}
		}
	}
}
