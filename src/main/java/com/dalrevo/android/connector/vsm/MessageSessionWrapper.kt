/*
 * Wraps a MessageSession together with state kept for one peer: its PeerInfo, a flag for the
 * initial telemetry, command handlers keyed by device id, and a counter for message ids. Every
 * MessageSession method passes straight through to the wrapped session with the same arguments.
 * Handlers must be added with addCommandHandler before getCommandHandler can find them. After
 * removeCommandHandler, a lookup for that id throws VsmException.
 */
package com.dalrevo.android.connector.vsm

import com.dalrevo.android.connector.PeerInfo
import com.dalrevo.android.connector.R
import com.dalrevo.android.connector.vsm.commandHandlers.CommandHandler
import com.dalrevo.android.domain.VsmException
import com.dalrevo.messaging.api.CloseListener
import com.dalrevo.messaging.api.MessageListener
import com.dalrevo.messaging.api.MessageSelector
import com.dalrevo.messaging.api.MessageSession

import java.io.IOException
import java.net.SocketAddress
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

class MessageSessionWrapper constructor(
    @JvmField val messageSession: MessageSession,
    @JvmField val peerInfo: PeerInfo
) : MessageSession {

    @JvmField
    @Volatile
    var initialTelemetrySent = false

    /**
     * Keys are device ids, and each id holds at most one handler at a time.
     */
    @Volatile
    private var commandHandlerByDeviceId = hashMapOf<Int, CommandHandler>()
    private val messageIdCounter = AtomicInteger(0)

    fun addCommandHandler(deviceId: Int, handler: CommandHandler) {
        // Adding a handler for an id that already has one replaces the earlier handler without any
        // error.
        commandHandlerByDeviceId[deviceId] = handler
    }

    fun removeCommandHandler(deviceId: Int) {
        // Removing an id that has no handler does nothing.
        commandHandlerByDeviceId.remove(deviceId)
    }

    @Throws(VsmException::class)
    fun getCommandHandler(deviceId: Int): CommandHandler {
        // On a miss, the device id is passed with the string resource so the message can name
        // which device lacked a handler.
        return commandHandlerByDeviceId[deviceId]
            ?: throw VsmException(
                R.string.no_handlers_registered_for_device,
                deviceId
            )
    }

    /**
     * Returns true only for ids added and not since removed, which lets callers check without
     * catching VsmException.
     */
    fun isVehicleWithIdRegistered(id: Int): Boolean {
        return commandHandlerByDeviceId.containsKey(id)
    }

    fun nextMessageId(): Int {
        // incrementAndGet returns the value after the increment, so ids start at 1 and go 1, 2, 3.
        // Concurrent callers each get a distinct value until the int overflows.
        return messageIdCounter.incrementAndGet()
    }

    override fun getLocalAddress(): SocketAddress? = messageSession.localAddress

    override fun getRemoteAddress(): SocketAddress? = messageSession.remoteAddress

    override fun addListener(listener: MessageListener?) {
        messageSession.addListener(listener)
    }

    override fun addListener(listener: MessageListener?, selector: MessageSelector?) {
        messageSession.addListener(listener, selector)
    }

    override fun removeListener(listener: MessageListener?) {
        messageSession.removeListener(listener)
    }

    override fun isOpened(): Boolean = messageSession.isOpened

    @Throws(IOException::class)
    override fun close() {
        messageSession.close()
    }

    @Throws(IOException::class)
    override fun closeWithError(error: String?) {
        messageSession.closeWithError(error)
    }

    override fun closeNonBlocking(listener: CloseListener?) {
        messageSession.closeNonBlocking(listener)
    }

    override fun sendAsync(message: Any?): Future<Void> {
        // Returns the wrapped session's Future itself, so completion and failure come straight
        // from the underlying session.
        return messageSession.sendAsync(message)
    }
}
