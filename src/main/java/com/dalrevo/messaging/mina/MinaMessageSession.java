/*
 * Adapts a MINA session to MessageSession. Outgoing messages are encoded and written as one
 * IoBuffer, and the write outcome is turned into a future. Incoming bytes come from
 * MinaSessionHandler through bytesReceived and are decoded. Each resulting message is matched
 * against the registered selectors, and every matching listener gets its own task on the shared
 * executor. When the MINA session closes, the handler calls cancelAllListeners.
 */
package com.dalrevo.messaging.mina;

import com.dalrevo.messaging.api.CloseListener;
import com.dalrevo.messaging.api.CodecFactory;
import com.dalrevo.messaging.api.MessageDecoder;
import com.dalrevo.messaging.api.MessageEncoder;
import com.dalrevo.messaging.api.MessageEvent;
import com.dalrevo.messaging.api.MessageListener;
import com.dalrevo.messaging.api.MessageSelector;
import com.dalrevo.messaging.api.MessageSession;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import java8.util.concurrent.CompletableFuture;
import timber.log.Timber;

/**
 * A MINA session as a MessageSession: the session's own decoder turns the received bytes into
 * messages, and each message goes to every listener whose selector accepts it, one task per
 * listener on the executor. The executor is not ordered per session, so a listener may wait for
 * a later message of the same session.
 */
class MinaMessageSession implements MessageSession {
    private static final MessageSelector SELECT_ALL = message -> true;

    private final IoSession ioSession;
    private final ExecutorService executor;
    private final MessageEncoder encoder;
    private final MessageDecoder decoder;
    /**
     * Keyed by listener, so adding a listener again replaces its selector instead of registering
     * it twice; guarded by synchronizing on the map itself.
     */
    private final Map<MessageListener, MessageSelector> listeners = new HashMap<>();

    MinaMessageSession(IoSession ioSession, ExecutorService executor, CodecFactory codecFactory) {
        this.ioSession = ioSession;
        this.executor = executor;
        // Encoder and decoder are taken once per session, so all its traffic goes through the same
        // pair.
        this.encoder = codecFactory.getEncoder();
        this.decoder = codecFactory.getDecoder();
    }

    @Override
    public SocketAddress getLocalAddress() {
        return ioSession.getLocalAddress();
    }

    @Override
    public SocketAddress getRemoteAddress() {
        return ioSession.getRemoteAddress();
    }

    @Override
    public void addListener(MessageListener listener) {
        addListener(listener, SELECT_ALL);
    }

    @Override
    public void addListener(MessageListener listener, MessageSelector selector) {
        Objects.requireNonNull(listener);
        Objects.requireNonNull(selector);
        synchronized (listeners) {
            listeners.put(listener, selector);
        }
    }

    @Override
    public void removeListener(MessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean isOpened() {
        // False as soon as a close has begun, even while MINA still reports the session connected.
        return ioSession.isConnected() && !ioSession.isClosing();
    }

    @Override
    public void close() throws IOException {
        // Blocks until the close completes; closeNow drops writes still queued rather than
        // flushing them.
        ioSession.closeNow().awaitUninterruptibly();
    }

    @Override
    public void closeWithError(String error) throws IOException {
        Timber.w("Closing session with %s: %s", ioSession.getRemoteAddress(), error);
        close();
    }

    @Override
    public void closeNonBlocking(CloseListener listener) {
        ioSession.closeNow().addListener(future -> listener.closed(this));
    }

    @Override
    public Future<Void> sendAsync(Object message) {
        Objects.requireNonNull(message);
        final CompletableFuture<Void> result = new CompletableFuture<>();
        // Encoding runs on the caller's thread, so an encoder exception is thrown from sendAsync
        // itself rather than through the future.
        final WriteFuture writeFuture = ioSession.write(IoBuffer.wrap(encoder.encode(message)));
        // If the write is already done when the listener is added, MINA calls it at once, so the
        // future is still completed.
        writeFuture.addListener(future -> {
            if (writeFuture.isWritten()) {
                result.complete(null);
            } else {
                result.completeExceptionally(writeFuture.getException());
            }
        });
        return result;
    }

    /**
     * Decodes the bytes and hands each completed message to the listeners.
     */
    void bytesReceived(IoBuffer buffer) throws IOException {
        // Messages are dispatched in decode order, one at a time; an IOException from the decoder
        // propagates through MinaSessionHandler.messageReceived to MINA, which reports it to
        // exceptionCaught.
        for (Object message : decoder.decode(buffer.buf())) {
            messageReceived(message);
        }
    }

    private void messageReceived(Object message) {
        // Listeners are chosen under the lock and called outside it, so a listener may add or
        // remove listeners.
        final List<MessageListener> listenersToNotify = new ArrayList<>();
        synchronized (listeners) {
            for (Map.Entry<MessageListener, MessageSelector> entry : listeners.entrySet()) {
                // Selectors run on the calling I/O thread while the lock is held, so a slow
                // selector delays add and remove calls from other threads.
                if (entry.getValue().select(message)) {
                    listenersToNotify.add(entry.getKey());
                }
            }
        }
        if (listenersToNotify.isEmpty()) {
            Timber.i("No listener registered for message, message skipped");
            return;
        }
        // One event object is shared by all chosen listeners; with three listeners of which two
        // select the message, two tasks are queued.
        final MessageEvent event = new MessageEvent(this, this, message);
        for (MessageListener listener : listenersToNotify) {
            try {
                executor.execute(() -> listener.messageReceived(event));
            } catch (RejectedExecutionException e) {
                Timber.e(e, "The task cannot be accepted for execution");
            }
        }
    }

    /**
     * Tells every listener still registered that no more messages will come.
     */
    void cancelAllListeners() {
        // Listeners stay registered after cancellation; since message tasks are not ordered, a
        // task queued before the close may still reach a listener after cancelled.
        final List<MessageListener> listenersToNotify;
        synchronized (listeners) {
            listenersToNotify = new ArrayList<>(listeners.keySet());
        }
        for (MessageListener listener : listenersToNotify) {
            try {
                listener.cancelled();
            } catch (RuntimeException e) {
                Timber.e(e, "Listener cancellation error");
            }
        }
    }
}
