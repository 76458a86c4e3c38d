/*
 * Bridges MINA's IoHandler callbacks to the messaging API for one acceptor or connector.
 * sessionCreated attaches a MinaMessageSession to each MINA session as an attribute, and every
 * later callback looks it up there. Lifecycle callbacks build a MessageSessionEvent with owner as
 * source and call each session listener, while received bytes go to the session for decoding. The
 * handler owns the thread pool that the message sessions use for listener tasks, and MinaConnector
 * shuts that pool down on close.
 */
package com.dalrevo.messaging.mina;

import com.dalrevo.messaging.api.CodecFactory;
import com.dalrevo.messaging.api.MessageSessionErrorEvent;
import com.dalrevo.messaging.api.MessageSessionEvent;
import com.dalrevo.messaging.api.MessageSessionListener;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The MINA side of an acceptor or connector: makes a MinaMessageSession for every MINA session and
 * tells the session listeners about it. Session events come on MINA's I/O thread, in order; the
 * messages go to their listeners on a pool of up to maxThreads threads.
 */
class MinaSessionHandler extends IoHandlerAdapter {
    /**
     * Attribute key under which each MINA session holds its MinaMessageSession.
     */
    private static final String MESSAGE_SESSION = MinaMessageSession.class.getName();
    private static final long KEEP_ALIVE_SECONDS = 60;

    private final Object owner;
    private final CodecFactory codecFactory;
    private final ThreadPoolExecutor executor;
    /**
     * Each dispatch iterates a snapshot, so a listener may add or remove listeners while being
     * called; the same listener added twice is called twice.
     */
    private final List<MessageSessionListener> sessionListeners = new CopyOnWriteArrayList<>();

    MinaSessionHandler(Object owner, CodecFactory codecFactory, int maxThreads) {
        this.owner = owner;
        this.codecFactory = codecFactory;
        // Core and maximum are both maxThreads with an unbounded queue, so at most maxThreads
        // threads run and extra tasks wait instead of being rejected; maxThreads below 1 makes
        // this constructor throw IllegalArgumentException.
        this.executor = new ThreadPoolExecutor(maxThreads, maxThreads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        // Lets even core threads end after 60 idle seconds, so a quiet handler holds no threads.
        this.executor.allowCoreThreadTimeOut(true);
    }

    void addSessionListener(MessageSessionListener listener) {
        sessionListeners.add(listener);
    }

    void removeSessionListener(MessageSessionListener listener) {
        sessionListeners.remove(listener);
    }

    ExecutorService getExecutor() {
        return executor;
    }

    static MinaMessageSession getMessageSession(IoSession ioSession) {
        // Null for a session that never went through sessionCreated of this handler.
        return (MinaMessageSession) ioSession.getAttribute(MESSAGE_SESSION);
    }

    @Override
    public void sessionCreated(IoSession ioSession) {
        // MINA calls this before sessionOpened and messageReceived, so the lookups in those
        // callbacks find the session.
        ioSession.setAttribute(MESSAGE_SESSION, new MinaMessageSession(ioSession, executor, codecFactory));
    }

    @Override
    public void sessionOpened(IoSession ioSession) {
        final MessageSessionEvent event = new MessageSessionEvent(owner, getMessageSession(ioSession));
        for (MessageSessionListener listener : sessionListeners) {
            listener.sessionOpened(event);
        }
    }

    @Override
    public void sessionClosed(IoSession ioSession) {
        final MinaMessageSession session = getMessageSession(ioSession);
        // Message listeners are cancelled before any session listener hears of the close.
        session.cancelAllListeners();
        final MessageSessionEvent event = new MessageSessionEvent(owner, session);
        for (MessageSessionListener listener : sessionListeners) {
            listener.sessionClosed(event);
        }
    }

    @Override
    public void sessionIdle(IoSession ioSession, IdleStatus status) {
        final MessageSessionEvent event = new MessageSessionEvent(owner, getMessageSession(ioSession));
        for (MessageSessionListener listener : sessionListeners) {
            listener.sessionIdle(event);
        }
    }

    /**
     * Errors (a frame that cannot be decoded, a failed socket) are reported and close the session,
     * as the rest of its stream cannot be read reliably.
     */
    @Override
    public void exceptionCaught(IoSession ioSession, Throwable cause) {
        Timber.e(cause, "Session error");
        final MessageSessionErrorEvent event = new MessageSessionErrorEvent(owner, getMessageSession(ioSession), cause);
        for (MessageSessionListener listener : sessionListeners) {
            listener.sessionError(event);
        }
        // Reached only after every session listener returned; the close then leads to
        // sessionClosed.
        ioSession.closeNow();
    }

    @Override
    public void messageReceived(IoSession ioSession, Object message) throws Exception {
        // Neither MinaAcceptor nor MinaConnector adds a filter, so messages arrive as raw
        // IoBuffers and decoding is left to the session.
        getMessageSession(ioSession).bytesReceived((IoBuffer) message);
    }
}
