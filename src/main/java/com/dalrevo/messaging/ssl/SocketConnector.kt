/*
 * Opens a plain or TLS socket to an address, wraps it in a SocketMessageSession, and reads bytes
 * from it on a background executor, decoding them into messages that it passes to that session.
 * connect calls close first, so only one socket and session exist at a time. Listeners registered
 * here hear when the session opens, fails or closes. The read loop ends on end of stream, a read
 * error or a decode error, and then closes the connector. The session also reports its own close
 * through sessionClosed, which closes the connector as well.
 */
package com.dalrevo.messaging.ssl

import com.dalrevo.messaging.GroupingThreadPool
import com.dalrevo.messaging.TaskMapper
import com.dalrevo.messaging.api.CodecFactory
import com.dalrevo.messaging.api.Connector
import com.dalrevo.messaging.api.MessageSession
import com.dalrevo.messaging.api.MessageSessionErrorEvent
import com.dalrevo.messaging.api.MessageSessionEvent
import com.dalrevo.messaging.api.MessageSessionListener

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import java.nio.ByteBuffer
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory

import kotlin.math.max

import timber.log.Timber

class SocketConnector(private val codecFactory: CodecFactory, private val maxIoThreads: Int) : Connector, SocketMessageSession.SocketCloseListener {
    /**
     * Null before the first connect and after close; the read loop takes its input stream from
     * here.
     */
    private var socket: Socket? = null
    /**
     * Runs only the read loop; the session gets its own pool, kept in sessionExecutor so close can
     * shut it down.
     */
    private var executor: ExecutorService? = null
    private var sessionExecutor: ExecutorService? = null
    private var messageSession: SocketMessageSession? = null
    /**
     * Copy-on-write lets closeMessageSession remove listeners while iterating them, because
     * iteration walks a snapshot.
     */
    private val messageSessionListeners: MutableList<MessageSessionListener> = CopyOnWriteArrayList()
    override fun addSessionListener(messageSessionListener: MessageSessionListener) {
        messageSessionListeners.add(messageSessionListener)
    }

    override fun removeSessionListener(sessionListener: MessageSessionListener) {
        messageSessionListeners.remove(sessionListener)
    }

    @Throws(IOException::class)
    override fun close() {
        Timber.d("Close connector")
        // Closing the socket first makes a read blocked in startReceivingMessages fail with an
        // IOException, which ends the loop; shutdown alone would not interrupt it.
        socket?.close()
        executor?.shutdown()
        closeMessageSession()
        sessionExecutor?.shutdown()
        // Clearing the fields makes later close calls, from the read loop or from sessionClosed,
        // do nothing further for these resources.
        socket = null
        executor = null
        sessionExecutor = null
    }

    @Throws(IOException::class)
    override fun connect(address: SocketAddress): MessageSession? {
        // Any other SocketAddress type fails here with IllegalArgumentException.
        require(address is InetSocketAddress) { "address is not instance of InetSocketAddress" }
        // Tears down any earlier connection; if a session existed, this also removes every
        // registered listener, so they must be added again after it.
        close()
        executor = newExecutor(maxIoThreads, null)
        socket =
            if (address.port == DEFAULT_SSL_DIRECT_PORT) {
                val sslSocketFactory =
                    createSslContext()?.socketFactory
                sslSocketFactory?.createSocket(Socket(address.hostName, address.port), address.hostName, address.port, true)
            } else {
                Socket(address.hostName, address.port)
            }
        (socket as? SSLSocket?)?.startHandshake()
        messageSession = socket?.let { socket ->
            SocketMessageSession(
                socket = socket,
                executor = newExecutor(maxIoThreads, null).also { sessionExecutor = it },
                codecFactory = codecFactory,
                socketCloseListener = this
            )
        }
        MessageSessionEvent(this, messageSession).let { event ->
            messageSessionListeners.forEach { it.sessionOpened(event) }
        }
        // The read loop runs on the executor so that connect returns without waiting for data.
        executor?.submit(object : Runnable { // FIXME create SocketMessageSession only here and call startHandshake() (if needed) and startReceivingMessages() (here)
            override fun run() {
                startReceivingMessages()
            }
        })
        return messageSession
    }

    /**
     * The trust manager is initialised with a null KeyStore, so it uses the platform's default
     * trust store; no client key managers are set. Any of the caught failures is logged and null
     * is returned.
     */
    private fun createSslContext(): SSLContext? {
        var context: SSLContext? = null
        try {
            val trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
                init(null as KeyStore?)
            }
            context = SSLContext.getInstance("TLS")
            context.init(null, trustManagerFactory.trustManagers, null)
        } catch (e: NoSuchAlgorithmException) {
            Timber.e(e)
        } catch (e: KeyManagementException) {
            Timber.e(e)
        } catch (e: KeyStoreException) {
            Timber.e(e)
        }
        return context
    }

    /**
     * Each read appends to baos, the whole accumulated buffer is decoded, every decoded message
     * goes to the session, and baos is then cleared. An exception from decode or from the session
     * handler is reported through exceptionCaught and stops the loop. On any exit, the stream and
     * the connector are closed.
     */
    private fun startReceivingMessages() {
        val inputStream = socket?.getInputStream() ?: return
        val decoder = codecFactory.decoder
        val buf = ByteArray(BYTE_BUFFER_SIZE)
        val baos = ByteArrayOutputStream()
        while (true) {
            val bytesRead = try {
                inputStream.read(buf)
            } catch (e: IOException) {
                Timber.e(e, "Error on reading the input stream from socket")
                exceptionCaught(e)
                break
            }
            // -1 means the peer closed the stream, which ends the loop without an error event.
            if (bytesRead == -1) break
            baos.write(buf, 0, bytesRead)
            val bytes = baos.toByteArray()
            try {
                val messages = decoder.decode(ByteBuffer.wrap(bytes))
                for (message in messages) {
                    messageSession?.messageReceived(message)
                }
                // TODO prevent copying byte array
                // (cut consumed bytes without copying if decode returns array view)
                baos.reset()
            } catch (e: Exception) {
                Timber.e(e, "Error on reading the input stream from socket")
                exceptionCaught(e)
                baos.close()
                break
            }
        }
        inputStream.close()
        close()
    }

    /**
     * Session listeners are cancelled first. Then each connector listener gets sessionClosed and
     * is unregistered, so one close notifies each listener once.
     */
    private fun closeMessageSession() {
        if (messageSession == null) {
            Timber.w("The session has already been closed or has not been created")
            return
        }
        messageSession?.cancelAllListeners()
        MessageSessionEvent(this, messageSession).let { event ->
            messageSessionListeners.forEach { listener ->
                listener.sessionClosed(event)
                removeSessionListener(listener)
            }
        }
        messageSession = null
    }

    /**
     * Sends the error to every connector listener as a MessageSessionErrorEvent; the session stays
     * open until close runs.
     */
    private fun exceptionCaught(cause: Throwable) {
        Timber.e(cause)
        MessageSessionErrorEvent(this, messageSession, cause).let { event ->
            messageSessionListeners.forEach { it.sessionError(event) }
        }
    }

    /**
     * Called from each SocketMessageSession close variant; an IOException is logged here instead
     * of being passed back into the session's close path.
     */
    override fun sessionClosed() {
        try {
            close()
        } catch (e: IOException) {
            Timber.e(e, "Socket close error")
        }
    }

    companion object {
        /**
         * 16 KiB read chunk; larger messages build up across reads in the ByteArrayOutputStream.
         */
        private const val BYTE_BUFFER_SIZE = 1024 * 16
        private const val DEFAULT_SSL_DIRECT_PORT = 3336
        /**
         * Both calls in this class pass a null taskMapper, so maxThreads > 0 gives a fixed pool of
         * that size and anything else gives a cached pool. With a mapper, maxThreads 5 gives a
         * GroupingThreadPool with 2 to 5 threads, and maxThreads 0 gives 1 to 1.
         */
        private fun newExecutor(maxThreads: Int, taskMapper: TaskMapper?): ExecutorService {
            return if (taskMapper == null && maxThreads > 0) {
                Executors.newFixedThreadPool(maxThreads)
            } else if (taskMapper == null && maxThreads <= 0) {
                Executors.newCachedThreadPool()
            } else {
                val nThreads = max(1, maxThreads)
                val minThreads = max(1, nThreads / 2)
                GroupingThreadPool(minThreads, nThreads, taskMapper)
            }
        }
    }
}
