/*
 * Simulates an onboard receiver by building messages locally and passing them to registered
 * handlers as if they came from the vehicle. On construction a one-second timer starts delivering
 * messages, and a background thread begins cycling through command messages after 15 seconds. Each
 * command message is written into a little-endian buffer, closed with a CRC computed over all
 * preceding bytes and parsed into an OnboardMessage. Handlers registered through addHandler
 * receive every delivered message on either the timer thread or the command thread.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics

import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageReceiver
import com.dalrevo.android.vsm.dji.gpr.logic.handlers.OnboardMessageHandler
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.CrcMCRF4XX
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.timer

class OnboardMessageReceiverFakeMissionExecution: OnboardMessageReceiver {
    private val pongInterval = 1_000L      //ms
    private var pongMessageTrigger: java.util.Timer? = null
    private val listeners = mutableSetOf<OnboardMessageHandler>()

    init {
        enablePongSending()


        // The loop never ends: indices 0 to 7 are each sent three times one second apart (24
        // seconds), then one message with no index, then a 10-second pause.
        Thread {
            Thread.sleep(15_000)
            while (true) {
                for (i in 0..7) {
                    for (j in 1..3) {
                        Thread.sleep(1000)
                        sendCurrentCommand(i)
                    }
                }
                sendCurrentCommand(null)
                Thread.sleep(10_000)
            }
        }.start()
    }

    /**
     * Incremented after each message; as a Short it wraps from 32767 to -32768.
     */
    private var id: Short = 0
    private fun createCurrentCommandMsg(commandIndex: Int?): OnboardMessage {
        val b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN)
        b.put(2)        //hdr version
        b.put(if (commandIndex==null) 11 else 15)            //mt
        b.putShort(if (commandIndex==null) 3 else 7)      //len
        b.putShort(id++).put(arrayOf<Byte>(0, 0).toByteArray()).put(3) //id, group id, seq num
        b.put(128.toByte()).put(128.toByte()).put(1)     //sender id, sender group id, receiver id
        // The payload is a flag byte: 0 when there is no command, otherwise 1 followed by the
        // index as a 4-byte little-endian int.
        if (commandIndex==null) {
            //byte empty
            b.put(0)
        } else {
            //byte full         1
            b.put(1)
            //command index
            b.putInt(commandIndex)
        }


        //crc
        b.limit(b.position())
        // The limit was just set to the write position, so the CRC covers exactly the 12 header
        // bytes plus the 1- or 5-byte payload.
        val crc = CrcMCRF4XX()
        crc.feedBytes(b.toByteArray())
        // toByteArray left the position at the old limit, so widening the limit by 2 lets the CRC
        // be appended as a little-endian short right after the payload.
        b.limit(b.limit() + 2)
        b.putShort(crc.crcValue.toShort())

        // The parsed array is 15 bytes for the message without an index and 19 bytes with one.
        return OnboardMessage.parseMessage(b.toByteArray())
    }




    private fun sendCurrentCommand(commandIndex: Int?) {
        onMsgReceived(createCurrentCommandMsg(commandIndex))
    }













    private fun ByteBuffer.toByteArray(): ByteArray {
        // Copies from 0 up to the limit and leaves the position at the limit, which the CRC append
        // relies on.
        this.position(0)
        val result = ByteArray(remaining())
        get(result)
        return result
    }


    //Pong sending simulation below
    private val isPongSendingEnabled: Boolean
        get() = pongMessageTrigger != null

    private fun enablePongSending() {
        // kotlin.concurrent.timer defaults to no initial delay and a non-daemon thread, so the
        // first message is delivered immediately.
        pongMessageTrigger = timer(period = pongInterval) { onMsgReceived(createPongMessageProtocol_0_2()) }
    }

    private fun disablePongSending() {
        pongMessageTrigger?.cancel()
        pongMessageTrigger = null
    }

    fun createPongMessageProtocol_0_2() : OnboardMessage {
        return OnboardMessage.parseMessage(byteArrayOf())
    }


    fun onMsgReceived(pong: OnboardMessage) {
        // Runs on the timer thread and the command thread; every handler in the set receives the
        // same message instance.
        listeners.forEach { it.handle(pong) }
    }


    override fun addHandler(h: OnboardMessageHandler) {
        listeners.add(h)
    }

    override fun removeHandler(h: OnboardMessageHandler) {
        listeners.remove(h)
    }
}
