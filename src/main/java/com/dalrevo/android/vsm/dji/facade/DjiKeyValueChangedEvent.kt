package com.dalrevo.android.vsm.dji.facade

import com.dalrevo.common.auxiliary.RunnableWithArg
import com.dalrevo.common.events.EventWithArgs
import dji.keysdk.DJIKey
import dji.keysdk.KeyManager
import dji.keysdk.callback.KeyListener
import dji.sdk.sdkmanager.DJISDKManager
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Raised with the new value of a DJI key, converted by [convert]. The key is watched through the
 * SDK's KeyManager only while the event has listeners; a change to no value (null) is not raised.
 */
class DjiKeyValueChangedEvent<T>(
    private val key: DJIKey,
    private val convert: (Any) -> T
) : EventWithArgs<T> {

    /**
     * A copy-on-write set lets the SDK's callback iterate while listeners are added or removed on
     * other threads; adding the same listener twice keeps one.
     */
    private val listeners = CopyOnWriteArraySet<RunnableWithArg<T>>()

    private val keyListener = KeyListener { _, newValue ->
        if (newValue != null) {
            val value = convert(newValue)
            for (listener in listeners) {
                listener.run(value)
            }
        }
    }

    @Synchronized
    override fun plusAssign(listener: RunnableWithArg<T>) {
        // Only the change from no listeners to one registers with the KeyManager, so the key is
        // watched once however many listeners there are.
        if (listeners.add(listener) && listeners.size == 1) {
            val keyManager = keyManager()
            if (keyManager == null) {
                Timber.w("No KeyManager: changes of '%s' are not watched.", key)
            } else {
                keyManager.addListener(key, keyListener)
            }
        }
    }

    @Synchronized
    override fun minusAssign(listener: RunnableWithArg<T>) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            // Only the change from one listener to none unregisters; without a KeyManager nothing
            // is removed.
            keyManager()?.removeListener(keyListener)
        }
    }

    private fun keyManager(): KeyManager? = DJISDKManager.getInstance().keyManager
}
