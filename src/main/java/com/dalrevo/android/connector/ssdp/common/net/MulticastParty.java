/*
 * A DatagramParty backed by a MulticastSocket that can also join multicast groups. Each factory
 * creates the socket unbound. The factories that take an address enable address reuse and set the
 * loopback flag before binding, so several sockets can share a port; the no-argument factory does
 * neither and does not bind.
 */
package com.dalrevo.android.connector.ssdp.common.net;

import static com.dalrevo.android.connector.ssdp.SsdpPreconditions.checkNotNull;

import com.dalrevo.android.connector.network.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;

import timber.log.Timber;

public final class MulticastParty extends DatagramParty {

	private MulticastParty(MulticastSocket socket) {
		super(socket);
	}

	public static MulticastParty create() throws IOException {
		MulticastSocket socket = new MulticastSocket(null);
		return new MulticastParty(socket);
	}

	public static MulticastParty create(SocketAddress localAddress) throws IOException {
		MulticastSocket socket = new MulticastSocket(null);
		socket.setReuseAddress(true);
		// setLoopbackMode takes a disable flag, so false leaves loopback on and the host's own
		// multicast sends come back in.
		socket.setLoopbackMode(false);
		socket.bind(localAddress);
		return new MulticastParty(socket);
	}

	public static MulticastParty create(InetAddress localAddress, int localPort) throws IOException {
		return create(new InetSocketAddress(localAddress, localPort));
	}

	public static MulticastParty create(int localPort) throws IOException {
		// Only a port is given, so the socket binds to the wildcard address.
		return create(new InetSocketAddress(localPort));
	}

	public void joinGroup(SocketAddress groupAddress, NetworkInterface interf) throws IOException {
		checkNotNull(groupAddress);

		if ( !(socket instanceof MulticastSocket)) {
			throw new IllegalStateException();
		}

		((MulticastSocket) socket).joinGroup(groupAddress, interf);
	}

	/**
	 * Joins the group on each active interface; a failure on one interface is logged and skipped,
	 * so the call returns normally even when none join.
	 */
	public void joinGroup(SocketAddress groupAddress) throws IOException {
		checkNotNull(groupAddress);

		if ( !(socket instanceof MulticastSocket)) {
			throw new IllegalStateException();
		}

		MulticastSocket m_socket = (MulticastSocket) socket;
		for (NetworkInterface interf : NetworkUtils.getActiveNetworkInterfaces()) {
			try {
				m_socket.joinGroup(groupAddress, interf);
			} catch (IOException ex) {
				Timber.w("Interface: {} %s", interf);
				Timber.w(ex, "Cannot join multicast group");
			}
		}
	}

}
