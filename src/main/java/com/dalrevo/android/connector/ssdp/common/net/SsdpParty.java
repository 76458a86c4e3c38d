/*
 * Contract for an SSDP endpoint that sends datagrams and reports received ones to listeners. close
 * is narrowed so it throws no IOException.
 */
package com.dalrevo.android.connector.ssdp.common.net;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.util.EventListener;

public interface SsdpParty extends Closeable {

	interface DatagramListener extends EventListener {

		/**
		 * Receives the SsdpParty itself as server, not the socket-level party that got the packet.
		 */
		void datagramReceived(SsdpParty server, DatagramParty.DatagramEvent event);

	}

	@Override
	void close();

	void send(byte[] data, SocketAddress remoteAddress) throws IOException;

	void send(DatagramPacket datagram) throws IOException;

	void addDatagramListener(DatagramListener listener);

	void removeDatagramListener(DatagramListener listener);

}
