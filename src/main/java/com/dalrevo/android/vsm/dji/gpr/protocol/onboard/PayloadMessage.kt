package com.dalrevo.android.vsm.dji.gpr.protocol.onboard

import com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics.MessageIdentity

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

/**
 * One chunk of a payload data block: message type, payload (subsystem) id, identification of the
 * whole block, chunk index and chunk count, then the chunk's part of the block.
 */
class PayloadMessage(
    val type: Byte,
    val payloadId: Byte,
    val identification: Short,
    val chunkIndex: Int,
    val chunkCount: Int,
    val data: ByteArray,
    val diagnosticId: MessageIdentity
) {
    fun generateArray(): ByteArray =
        ByteBuffer.allocate(HEADER_BYTES + data.size)
            .order(OnboardMessage.BYTE_ORDER)
            .put(type)
            .put(payloadId)
            .putShort(identification)
            .put(chunkIndex.toByte())
            .put(chunkCount.toByte())
            .put(data)
            .array()

    companion object {
        // Type, payload id, two identification bytes, then one byte each for chunk index and
        // count.
        const val HEADER_BYTES = 6

        private val identificationCounter = AtomicInteger(0)

        /**
         * Splits the block into chunks whose generated arrays are at most chunkMaxSizeBytes long.
         * An empty block still gives one chunk.
         */
        @JvmStatic
        fun splitDataBlock(
            type: Byte,
            payloadId: Byte,
            dataBlock: ByteArray,
            chunkMaxSizeBytes: Int,
            activity: MessageIdentity.Activity
        ): Array<PayloadMessage> {
            val dataPerChunk = chunkMaxSizeBytes - HEADER_BYTES
            require(dataPerChunk > 0) { "Chunk size $chunkMaxSizeBytes leaves no room for data." }
            // Example: 100-byte chunks carry 94 data bytes, so a 200-byte block needs 3 chunks and
            // an empty block 1.
            val count = maxOf(1, (dataBlock.size + dataPerChunk - 1) / dataPerChunk)
            // Index and count travel as one byte each, so 255 is the most.
            require(count <= 255) { "The data block of ${dataBlock.size} bytes needs more than 255 chunks." }
            // Wraps within the Short range; blocks a full cycle apart share an identification.
            val identification = identificationCounter.incrementAndGet().toShort()
            return Array(count) { i ->
                val from = i * dataPerChunk
                PayloadMessage(
                    type,
                    payloadId,
                    identification,
                    i,
                    count,
                    dataBlock.copyOfRange(from, minOf(from + dataPerChunk, dataBlock.size)),
                    activity.nextMessageId()
                )
            }
        }

        /**
         * Reads a chunk received in an onboard message payload.
         */
        @JvmStatic
        fun parseMessageData(bytes: ByteArray): PayloadMessage {
            // Fewer than six bytes throw BufferUnderflowException while the header is read.
            val buffer = ByteBuffer.wrap(bytes).order(OnboardMessage.BYTE_ORDER)
            val type = buffer.get()
            val payloadId = buffer.get()
            val identification = buffer.short
            // Read unsigned, so index and count reach 255 rather than turning negative.
            val chunkIndex = buffer.get().toInt() and 0xFF
            val chunkCount = buffer.get().toInt() and 0xFF
            val data = ByteArray(buffer.remaining())
            buffer.get(data)
            return PayloadMessage(type, payloadId, identification, chunkIndex, chunkCount, data, MessageIdentity.Incoming.next())
        }
    }
}
