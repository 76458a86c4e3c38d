/*
 * Reassembles payload data blocks from their chunks. Each chunk goes into a slot array keyed by
 * payload id and block identification. When no slot is left empty, the entry is removed and the
 * chunks' data is joined in index order into a CompletePayloadMessage for the handler. The map is
 * guarded by its own monitor, while joining and the handler call run outside it.
 */
package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.CompletePayloadMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PayloadMessage

import java.io.ByteArrayOutputStream

import timber.log.Timber

/**
 * Collects payload chunks per payload id and identification, and hands the block to the handler
 * once every chunk is in.
 */
class PayloadMessageStorage(private val handler: IPayloadCompleteHandler) {

    interface IPayloadCompleteHandler {
        fun payloadComplete(msg: CompletePayloadMessage)
    }

    private val pending = HashMap<Pair<Byte, Short>, Array<PayloadMessage?>>()

    fun putMessage(message: PayloadMessage) {
        // Chunks with a count of zero or an index past the end are dropped, for example index 3 of
        // count 3.
        if (message.chunkCount == 0 || message.chunkIndex >= message.chunkCount) {
            Timber.w("Chunk #%s skipped: index %d of %d.", message.diagnosticId, message.chunkIndex, message.chunkCount)
            return
        }
        val key = Pair(message.payloadId, message.identification)
        val complete = synchronized(pending) {
            var chunks = pending[key]
            // A different chunk count means a new block reusing the identification.
            if (chunks == null || chunks.size != message.chunkCount) {
                // Replacing the array discards any chunks already collected under this key.
                chunks = arrayOfNulls(message.chunkCount)
                pending[key] = chunks
            }
            // A repeated chunk overwrites its own slot, so duplicates don't count twice.
            chunks[message.chunkIndex] = message
            if (chunks.any { it == null }) {
                null
            } else {
                // Removed before the lock is released, so a later chunk with the same key starts a
                // new entry.
                pending.remove(key)
                chunks
            }
        } ?: return

        val data = ByteArrayOutputStream()
        for (chunk in complete) {
            data.write(chunk!!.data)
        }
        // Type and identification are taken from the chunk that completed the block.
        handler.payloadComplete(CompletePayloadMessage(message.identification, message.type, message.payloadId, data.toByteArray()))
    }
}
