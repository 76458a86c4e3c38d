/*
 * Presents a connected socket as a MessageSession. Outgoing messages are encoded and written on a
 * coroutine dispatcher. Incoming decoded messages are pushed in through messageReceived and handed
 * to every registered listener whose selector accepts them. The listener map is guarded by
 * synchronizing on it. Dispatch copies the matching listeners under that lock and then runs each
 * callback as a task on the supplied executor. Every close variant closes the socket and then
 * calls the SocketCloseListener, so the owner can release its own resources.
 */
package com.dalrevo.messaging.ssl

import com.dalrevo.common.ToFutureAdapter
import com.dalrevo.messaging.api.CloseListener
import com.dalrevo.messaging.api.CodecFactory
import com.dalrevo.messaging.api.MessageEncoder
import com.dalrevo.messaging.api.MessageEvent
import com.dalrevo.messaging.api.MessageListener
import com.dalrevo.messaging.api.MessageSelector
import com.dalrevo.messaging.api.MessageSession

import java.io.BufferedOutputStream
import java.io.IOException
import java.net.Socket
import java.net.SocketAddress
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class SocketMessageSession(
    private val socket: Socket,
    private val executor: ExecutorService,
    codecFactory: CodecFactory,
    private val socketCloseListener: SocketCloseListener,
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : MessageSession {
    /**
     * Keyed by listener, so adding the same listener again replaces its selector instead of adding
     * a second entry.
     */
    private val listeners: MutableMap<MessageListener, MessageSelector>
    private val encoder: MessageEncoder

    init {
        listeners = HashMap()
        encoder = codecFactory.encoder
    }

    override fun getLocalAddress(): SocketAddress? {
        return socket.localSocketAddress
    }

    override fun getRemoteAddress(): SocketAddress? {
        return socket.remoteSocketAddress
    }

    override fun addListener(listener: MessageListener) {
        // SELECT_ALL accepts every message, so this listener receives all traffic.
        addListener(listener, SELECT_ALL)
    }

    override fun addListener(listener: MessageListener, selector: MessageSelector) {
        Objects.requireNonNull(listener)
        Objects.requireNonNull(selector)
        val selectorRemoved: MessageSelector?
        synchronized(listeners) { selectorRemoved = listeners.put(listener, selector) }
    }

    override fun removeListener(listener: MessageListener) {
        val listenerRemoved: MessageSelector?
        synchronized(listeners) { listenerRemoved = listeners.remove(listener) }
    }

    override fun isOpened(): Boolean {
        // A socket stays "connected" after it is closed, so isClosed must also be checked.
        return socket.isConnected && !socket.isClosed
    }

    @Throws(IOException::class)
    override fun close() {
        socket.close()
        socketCloseListener.sessionClosed()
    }

    @Throws(IOException::class)
    override fun closeWithError(error: String) {
        socket.close()
        socketCloseListener.sessionClosed()
    }

    /**
     * If socket.close throws, the error is only printed, and neither the owner nor the given
     * listener is notified.
     */
    override fun closeNonBlocking(listener: CloseListener) {
        try {
            socket.close()
            socketCloseListener.sessionClosed()
            listener.closed(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun sendAsync(message: Any): Future<Void> {
        return ToFutureAdapter.getFuture(suspend { send(message) })
    }

    suspend fun send(message: Any?): Void? {
        Objects.requireNonNull(message)
        // Moves the blocking write onto the dispatcher, which is Dispatchers.IO unless another is
        // passed in.
        return withContext(coroutineDispatcher) {
            try {
                val bytes = encoder.encode(
                    message
                )
                val outputStream = socket.getOutputStream()
                // An unbuffered stream gets a fresh 8192-byte wrapper on each call, and the flush
                // pushes every byte out before that wrapper is dropped.
                val bos = if (outputStream is BufferedOutputStream) outputStream else BufferedOutputStream(
                    outputStream,
                    8192
                )
                bos.write(bytes)
                bos.flush()
            } catch (e: IOException) {
                Timber.e(e, "Can't send message")
            }
            null
        }
    }

    @Throws(Exception::class)
    fun messageReceived(message: Any?) {
        // Matching listeners are collected under the lock, so callbacks run without it and may add
        // or remove listeners without deadlocking.
        val listenersToNotify: MutableList<MessageListener> = ArrayList()
        synchronized(listeners) {
            for ((listener, selector) in listeners) {
                if (selector.select(message)) {
                    listenersToNotify.add(listener)
                }
            }
        }
        // A message that no selector accepts is logged and dropped.
        if (listenersToNotify.size == 0) {
            Timber.i("No listener registered for message, message skipped")
            return
        }
        val event = MessageEvent(this, this, message)
        for (listener in listenersToNotify) {
            try {
                // Each listener gets its own task sharing one event; with a multi-thread executor,
                // callbacks can run in parallel and in any order.
                executor.submit(Runnable {
                    listener.messageReceived(event)
                })
            } catch (e: Throwable) {
                Timber.e(e, "The task cannot be accepted for execution")
            }
        }
    }

    /**
     * Calls cancelled on a snapshot of all listeners but leaves them in the map. A failure in one
     * listener does not stop the others.
     */
    fun cancelAllListeners() {
        val listenersToNotify: MutableList<MessageListener> = ArrayList()
        synchronized(listeners) { listenersToNotify.addAll(listeners.keys) }
        for (listener in listenersToNotify) {
            try {
                listener.cancelled()
            } catch (e: Throwable) {
                Timber.e(e, "Listener cancellation error")
            }
        }
    }

    /**
     * SocketConnector implements this and closes itself when it is called.
     */
    interface SocketCloseListener {
        fun sessionClosed()
    }

    companion object {
        private val SELECT_ALL = MessageSelector { message -> true }
    }
}
