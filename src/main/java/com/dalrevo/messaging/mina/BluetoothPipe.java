/*
 * Bridges a MINA in-VM pipe to a Bluetooth RFCOMM socket. open finds the bonded device by name and
 * connects the socket. It then binds a private VmPipeAcceptor whose handler is the pipe itself,
 * and returns that acceptor's address for a pipe connector to dial. When the pipe session opens, a
 * daemon thread copies socket input into the session, while messageReceived copies session writes
 * to the socket output. Closing the pipe session closes the socket and releases the acceptor.
 */
package com.dalrevo.messaging.mina;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dalrevo.android.connector.bluetooth.BluetoothAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.vmpipe.VmPipeAcceptor;
import org.apache.mina.transport.vmpipe.VmPipeAddress;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

import timber.log.Timber;

/**
 * Carries the bytes of one in-VM pipe session to a Bluetooth RFCOMM socket and back, so that a
 * MINA pipe connector reaches a paired device: MinaConnector connects its pipe connector to the
 * address that {@link #open(BluetoothAddress)} returns.
 */
final class BluetoothPipe extends IoHandlerAdapter {
    /**
     * The serial port profile.
     */
    private static final UUID SERIAL_PORT_SERVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Size of one read from the socket; a read may return fewer bytes, and only those are
     * forwarded.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    private final BluetoothSocket socket;
    private final VmPipeAcceptor acceptor = new VmPipeAcceptor();

    private BluetoothPipe(BluetoothSocket socket) {
        this.socket = socket;
    }

    /**
     * Connects to the paired device of that name and returns the pipe address that leads to it.
     */
    static VmPipeAddress open(BluetoothAddress address) throws IOException {
        // The device must already be bonded and is matched by its exact name, the first match
        // winning; connect blocks until the RFCOMM link is up or throws.
        final BluetoothSocket socket = findDevice(address.getDeviceName()).createRfcommSocketToServiceRecord(SERIAL_PORT_SERVICE);
        socket.connect();
        final BluetoothPipe pipe = new BluetoothPipe(socket);
        pipe.acceptor.setHandler(pipe);
        // Port 0 lets MINA pick a free pipe port, which getLocalAddress then reports.
        pipe.acceptor.bind(new VmPipeAddress(0));
        return pipe.acceptor.getLocalAddress();
    }

    private static BluetoothDevice findDevice(String deviceName) throws IOException {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IOException("No Bluetooth on this device");
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (deviceName.equals(device.getName())) {
                return device;
            }
        }
        throw new IOException("Bluetooth device " + deviceName + " is not paired");
    }

    @Override
    public void sessionOpened(IoSession session) {
        final Thread reader = new Thread(() -> {
            final byte[] buffer = new byte[BUFFER_SIZE];
            try {
                final InputStream input = socket.getInputStream();
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // The bytes are copied because the next read reuses buffer while the wrapped
                    // write may still be pending.
                    session.write(IoBuffer.wrap(Arrays.copyOf(buffer, read)));
                }
            } catch (IOException e) {
                Timber.e(e, "Bluetooth read error");
            }
            // Reached on end of stream or a read error, so the pipe session ends when the
            // Bluetooth link does, which in turn runs sessionClosed.
            session.closeNow();
        }, "Bluetooth reader");
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws IOException {
        final IoBuffer buffer = (IoBuffer) message;
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        socket.getOutputStream().write(bytes);
        socket.getOutputStream().flush();
    }

    @Override
    public void sessionClosed(IoSession session) throws IOException {
        socket.close();
        acceptor.unbind();
        acceptor.dispose();
    }
}
