/*
 * Keeps one PayloadState per payload id, fed by onPayloadComplete. The block is parsed on the
 * worker as a status or a value, the matching entry is created or updated under the lock, and
 * listeners are then told of an insertion or a change by list index. Nothing here removes an
 * entry, so an index given to listeners keeps pointing at the same payload. The selection is an
 * index into this list. It is mirrored in the preferences as the payload name, so it can be
 * restored when a status with that name arrives again. Listeners are called outside the lock.
 */
package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.android.mstreamer.MediaStreamerContainer
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.CompletePayloadMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PayloadMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PongMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.ucs.PayloadStatus
import com.dalrevo.android.vsm.dji.gpr.protocol.ucs.PayloadValue
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs

import java.nio.charset.StandardCharsets
import java.util.concurrent.ScheduledExecutorService

import timber.log.Timber

/**
 * The last status and value of every payload heard from, in the order they first reported, and the
 * payload the user selected (kept in the preferences by name). Updates run on the given worker;
 * listeners are called there.
 */
class PayloadStateStorage(
    @Suppress("UNUSED_PARAMETER") msc: MediaStreamerContainer?,
    private val prefs: DjiVsmPrefs,
    private val worker: ScheduledExecutorService
) : PayloadController.PayloadControllerListener {

    interface IPayloadStateUpdateListener {
        fun notifyItemChanged(index: Int, payloadState: PayloadState)
        fun notifyItemInserted(index: Int, payloadState: PayloadState)
    }

    /**
     * Status and value are written by update under the lock. Each stays null until its first block
     * arrives.
     */
    class PayloadState(val payloadId: Byte) {
        var status: PayloadStatus? = null
            internal set
        var value: PayloadValue? = null
            internal set
    }

    private val lock = Any()
    private val states = mutableListOf<PayloadState>()
    private val listeners = mutableSetOf<IPayloadStateUpdateListener>()
    /**
     * Index into states, or null when nothing is selected.
     */
    private var selectedIndex: Int? = null

    /**
     * Returns a copy of the list, so callers can iterate while updates add entries. The
     * PayloadState objects inside are shared and change in place.
     */
    fun getPayloadStateList(): List<PayloadState> = synchronized(lock) { ArrayList(states) }

    fun getSelectedPayloadIndex(): Int? = synchronized(lock) { selectedIndex }

    fun getSelectedPayloadState(): PayloadState? = synchronized(lock) { selectedIndex?.let { states[it] } }

    /**
     * The index must be inside the list, else states[index] throws IndexOutOfBoundsException. The
     * saved name is null when the selected payload hasn't sent a status yet.
     */
    fun selectPayload(index: Int) {
        val state = synchronized(lock) {
            selectedIndex = index
            states[index]
        }
        prefs.droneCustomPayloadSelectedPayloadName = state.status?.let { String(it.payloadName, StandardCharsets.UTF_8) }
        notifyChanged(index, state)
    }

    fun unselectPayload() {
        val index = synchronized(lock) {
            val previous = selectedIndex
            selectedIndex = null
            previous
        } ?: return
        prefs.droneCustomPayloadSelectedPayloadName = null
        // Listeners get a change for the previously selected index.
        notifyChanged(index, states[index])
    }

    fun addListener(l: IPayloadStateUpdateListener) {
        synchronized(listeners) { listeners.add(l) }
    }

    fun removeListener(l: IPayloadStateUpdateListener) {
        synchronized(listeners) { listeners.remove(l) }
    }

    /**
     * Single chunks and pongs change nothing here; only complete blocks update the state.
     */
    override fun onPayloadMessage(payloadMessage: PayloadMessage) {
    }

    override fun onPong(msg: PongMessage) {
    }

    override fun onPayloadComplete(completePayloadMessage: CompletePayloadMessage) {
        // Parsing and updating run on the worker, so the caller returns at once. A malformed
        // block, such as a status shorter than its name length, is logged and dropped.
        worker.execute {
            try {
                update(completePayloadMessage)
            } catch (e: Exception) {
                Timber.e(e, "Payload message #%d can't be read.", completePayloadMessage.identification)
            }
        }
    }

    private fun update(msg: CompletePayloadMessage) {
        // Type 0 carries the status, type 2 the value; the data blocks (type 1) go to the station only.
        val status = if (msg.type == STATUS_MESSAGE_TYPE) PayloadStatus.parse(msg.payload) else null
        val value = if (msg.type == VALUE_MESSAGE_TYPE) PayloadValue.parse(msg.payload) else null
        // Other types leave the states and listeners untouched.
        if (status == null && value == null) {
            return
        }
        var inserted = false
        var reselect = false
        val (index, state) = synchronized(lock) {
            // Linear search by payload id. The list keeps the order in which payloads first
            // reported.
            var index = states.indexOfFirst { it.payloadId == msg.payloadId }
            if (index < 0) {
                states.add(PayloadState(msg.payloadId))
                index = states.size - 1
                inserted = true
            }
            val state = states[index]
            status?.let { state.status = it }
            value?.let { state.value = it }
            // The payload selected before (by name) is selected again when its status arrives.
            if (selectedIndex == null && status != null
                && String(status.payloadName, StandardCharsets.UTF_8) == prefs.droneCustomPayloadSelectedPayloadName) {
                selectedIndex = index
                reselect = true
            }
            Pair(index, state)
        }
        if (inserted) {
            notifyInserted(index, state)
        }
        // A new entry gets only an insert unless it is also reselected, in which case a change
        // follows. An existing entry always gets a change. For example, the first status of the
        // saved payload gives an insert, then a change.
        if (!inserted || reselect) {
            notifyChanged(index, state)
        }
    }

    private fun notifyChanged(index: Int, state: PayloadState) {
        // Iterating a copy lets a listener add or remove listeners during the call without a
        // ConcurrentModificationException. A listener that throws is logged, and the others still
        // run.
        for (l in synchronized(listeners) { listeners.toList() }) {
            try {
                l.notifyItemChanged(index, state)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    private fun notifyInserted(index: Int, state: PayloadState) {
        for (l in synchronized(listeners) { listeners.toList() }) {
            try {
                l.notifyItemInserted(index, state)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    companion object {
        private const val STATUS_MESSAGE_TYPE: Byte = 0
        private const val VALUE_MESSAGE_TYPE: Byte = 2
    }
}
