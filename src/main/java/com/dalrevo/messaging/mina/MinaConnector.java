package com.dalrevo.messaging.mina;

import com.dalrevo.android.connector.bluetooth.BluetoothAddress;
import com.dalrevo.messaging.api.CodecFactory;
import com.dalrevo.messaging.api.Connector;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.messaging.api.MessageSessionListener;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.apache.mina.transport.vmpipe.VmPipeConnector;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Opens one outgoing session with Apache MINA, over TCP or to a paired Bluetooth device.
 */
public class MinaConnector implements Connector {
    private final IoConnector ioConnector;
    private final MinaSessionHandler handler;
    /**
     * Makes close act once even if called from several threads.
     */
    private final AtomicBoolean closed = new AtomicBoolean();
    /**
     * Volatile because close may run on another thread than connect.
     */
    private volatile IoSession ioSession;

    /**
     * A TCP connector.
     *
     * @param processorCount number of MINA I/O threads
     * @param maxThreads     most threads that deliver messages to the listeners
     */
    public MinaConnector(CodecFactory codecFactory, int processorCount, int maxThreads) {
        this(codecFactory, new NioSocketConnector(processorCount), maxThreads);
    }

    public MinaConnector(CodecFactory codecFactory, IoConnector ioConnector, int maxThreads) {
        this.ioConnector = ioConnector;
        handler = new MinaSessionHandler(this, codecFactory, maxThreads);
        ioConnector.setHandler(handler);
    }

    @Override
    public void addSessionListener(MessageSessionListener listener) {
        handler.addSessionListener(listener);
    }

    @Override
    public void removeSessionListener(MessageSessionListener listener) {
        handler.removeSessionListener(listener);
    }

    /**
     * A connector to a paired Bluetooth device, reached through an in-VM pipe: connect it to a
     * {@link BluetoothAddress}.
     */
    public static IoConnector createBluetoothConnector() {
        return new VmPipeConnector();
    }

    @Override
    public MessageSession connect(SocketAddress address) throws IOException {
        // A Bluetooth address is first opened as a pipe, so it needs the connector from
        // createBluetoothConnector.
        final SocketAddress remoteAddress = address instanceof BluetoothAddress ? BluetoothPipe.open((BluetoothAddress) address) : address;
        // Blocks the caller until connected or failed; a failure is raised with MINA's cause.
        final ConnectFuture future = ioConnector.connect(remoteAddress).awaitUninterruptibly();
        if (!future.isConnected()) {
            throw new IOException("Cannot connect to " + address, future.getException());
        }
        ioSession = future.getSession();
        // Returns the message session the handler attached when MINA created this session.
        return MinaSessionHandler.getMessageSession(ioSession);
    }

    /**
     * Does not wait: it may be called from a session listener, on MINA's own I/O thread. The
     * connector is disposed on the listener pool, which then ends.
     */
    @Override
    public void close() {
        // Only the first call acts; later calls return at once.
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        final IoSession session = ioSession;
        if (session != null) {
            session.closeNow();
        }
        // dispose(true) waits for MINA's threads, so it runs on the pool rather than on the
        // caller, which may be an I/O thread.
        handler.getExecutor().execute(() -> {
            ioConnector.dispose(true);
            Timber.d("Connector disposed");
        });
        // The queued dispose still runs, but no new tasks are taken; later message deliveries are
        // rejected.
        handler.getExecutor().shutdown();
    }
}
