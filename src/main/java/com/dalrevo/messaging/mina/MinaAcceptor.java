package com.dalrevo.messaging.mina;

import com.dalrevo.messaging.api.Acceptor;
import com.dalrevo.messaging.api.CodecFactory;
import com.dalrevo.messaging.api.MessageSessionListener;

import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.IOException;
import java.net.SocketAddress;

import timber.log.Timber;

/**
 * Accepts TCP sessions with Apache MINA.
 */
public class MinaAcceptor implements Acceptor {
    private final NioSocketAcceptor ioAcceptor;
    private final MinaSessionHandler handler;

    /**
     * @param processorCount number of MINA I/O threads
     * @param maxThreads     most threads that deliver messages to the listeners
     */
    public MinaAcceptor(CodecFactory codecFactory, int processorCount, int maxThreads) {
        // Messages for the listeners go to a pool of maxThreads; session events stay on the I/O
        // threads.
        handler = new MinaSessionHandler(this, codecFactory, maxThreads);
        ioAcceptor = new NioSocketAcceptor(processorCount);
        // Lets a restarted acceptor bind the same port while old connections linger.
        ioAcceptor.setReuseAddress(true);
        ioAcceptor.setHandler(handler);
    }

    @Override
    public void addSessionListener(MessageSessionListener listener) {
        handler.addSessionListener(listener);
    }

    @Override
    public void start(SocketAddress address) throws IOException {
        ioAcceptor.bind(address);
        Timber.i("Accepting sessions on %s", address);
    }

    /**
     * Unbinding closes the accepted sessions too (MINA's close-on-deactivation).
     */
    @Override
    public void stop() {
        ioAcceptor.unbind();
    }
}
