/*
 * Wraps a bound UDP socket so it can send packets and receive them either on demand or from a
 * background thread, passing each received packet to registered listeners. Receives are serialized
 * by a lock around one shared 65507-byte buffer, and each payload is copied into its own array
 * before listeners see it. Listeners run on the receiving thread after the lock is released.
 * Closing interrupts the background thread and closes the socket, which ends its loop.
 */
package com.dalrevo.android.connector.ssdp.common.net;

import static com.dalrevo.android.connector.ssdp.SsdpPreconditions.checkNotNull;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class DatagramParty implements Closeable {

	/**
	 * Called once for each packet that receive() gets, on the thread that received it, with the
	 * party that owns the socket.
	 */
	public interface DatagramListener extends EventListener {

		void datagramReceived(DatagramParty server, DatagramEvent event);

	}

	public static class DatagramEvent extends EventObject {

		private final DatagramPacket datagram;

		/**
		 * A null packet is rejected, so getDatagram never returns null.
		 */
		public DatagramEvent(Object source, DatagramPacket datagram) {
			super(source);

			checkNotNull(datagram);

			this.datagram = datagram;
		}

		public DatagramPacket getDatagram() {
			return datagram;
		}

	}

	/**
	 * Protected so subclasses can cast it to a richer socket type.
	 */
	protected final DatagramSocket socket;

	/**
	 * Sized to the largest UDP payload over IPv4: 65535 minus a 20-byte IP header and an 8-byte
	 * UDP header gives 65507, so no datagram is truncated.
	 */
	private final byte[] receiveBuffer = new byte[65507];

	/**
	 * Guards the shared buffer and the temporary SO_TIMEOUT change, so two concurrent receives
	 * cannot overwrite each other's data.
	 */
	private final Lock receiveLock = new ReentrantLock();

	private Thread receiveThread = null;

	private final Lock receiveThreadLock = new ReentrantLock();

	/**
	 * Held as EventListener, but only DatagramListener entries are notified; a listener added
	 * twice is called twice, in the order it was added.
	 */
	private final List<EventListener> listeners = new ArrayList<>();

	protected DatagramParty(DatagramSocket socket) {
		checkNotNull(socket);

		this.socket = socket;
	}

	public static DatagramParty create(SocketAddress localAddress) throws IOException {
		// The socket is created unbound so that address reuse can be switched on before bind,
		// where it takes effect.
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(localAddress);
		return new DatagramParty(socket);
	}

	public static DatagramParty create(InetAddress localAddress, int localPort) throws IOException {
		return create(new InetSocketAddress(localAddress, localPort));
	}

	@Override
	public void close() {
		// The thread is interrupted before the socket is closed; the close is what unblocks a
		// receive that is waiting.
		if (receiveThread != null) {
			receiveThread.interrupt();
		}
		if (socket != null && !socket.isClosed()) {
			socket.close();
		}
	}

	public void send(DatagramPacket datagram) throws IOException {
		checkNotNull(datagram);

		if (socket.isClosed()) {
			throw new IllegalStateException();
		}

		socket.send(datagram);
	}

	public void send(byte[] data, SocketAddress remoteAddress) throws IOException {
		checkNotNull(data);
		checkNotNull(remoteAddress);

		send(new DatagramPacket(data, data.length, remoteAddress));
	}

	public DatagramPacket receive() throws IOException {
		// A timeout of 0 leaves SO_TIMEOUT untouched, so this blocks under whatever timeout the
		// socket already has.
		return receive(0);
	}

	public DatagramPacket receive(int timeout) throws IOException {
		if (socket.isClosed()) {
			throw new IllegalStateException("Socket closed");
		}

		receiveLock.lock();
		DatagramPacket datagram;
		try {
			// -1 marks that nothing was saved; only a positive timeout is applied and then
			// restored in the finally. Example: receive(500) on a socket with timeout 0 waits at
			// most 500 ms, then puts 0 back.
			int previousTimeout = -1;
			if (timeout > 0) {
				previousTimeout = socket.getSoTimeout();
			}
			try {
				if (timeout > 0) {
					socket.setSoTimeout(timeout);
				}
				datagram = new DatagramPacket(receiveBuffer, receiveBuffer.length);
				try {
					socket.receive(datagram);

					// The payload is copied out because the next receive reuses the shared buffer;
					// a 120-byte datagram ends up in its own 120-byte array at offset 0.
					byte[] data = new byte[datagram.getLength()];
					System.arraycopy(datagram.getData(), datagram.getOffset(), data, 0, datagram.getLength());
					datagram.setData(data);
				} catch (SocketTimeoutException ex) {
					// A timeout yields null and fires no event.
					datagram = null;
				}
			} finally {
				if (previousTimeout != -1) {
					socket.setSoTimeout(previousTimeout);
				}
			}
		} finally {
			receiveLock.unlock();
		}
		// Listeners are called outside the lock, so a slow listener does not block other
		// receivers.
		if (datagram != null) {
			fireDatagramReceived(new DatagramEvent(this, datagram));
		}
		return datagram;
	}

	public void receiveInBackground() {
		// Double-checked under the lock, so concurrent calls start at most one receive thread.
		if (receiveThread == null) {
			receiveThreadLock.lock();
			try {
				if (receiveThread == null) {
					receiveThread = startReceiveThread();
				}
			} finally {
				receiveThreadLock.unlock();
			}
		}
	}

	private Thread startReceiveThread() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Thread thread = Thread.currentThread();

				// receive() blocks with no timeout; close() makes it throw, the error is logged,
				// and the loop then sees the closed socket and exits.
				while ( !thread.isInterrupted() && !socket.isClosed()) {
					try {
						receive();
					} catch (Throwable ex) {
						// Catching Throwable keeps one bad packet or listener error from ending
						// the loop.
						Timber.w(ex, "Socket error");
					}
				}
			}

		});
		thread.start();
		return thread;
	}

	public void addDatagramListener(DatagramListener listener) {
		checkNotNull(listener);

		listeners.add(listener);
	}

	public void removeDatagramListener(DatagramListener listener) {
		checkNotNull(listener);

		listeners.remove(listener);
	}

	protected void fireDatagramReceived(DatagramEvent event) {
		checkNotNull(event);

		for (EventListener listener : listeners) {
			if (listener instanceof DatagramListener) {
				((DatagramListener) listener).datagramReceived(this, event);
			}
		}
	}

}
