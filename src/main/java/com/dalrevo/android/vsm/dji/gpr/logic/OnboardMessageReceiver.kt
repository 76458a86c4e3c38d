package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.android.vsm.dji.gpr.logic.handlers.OnboardMessageHandler

/**
 * A source of messages from the onboard device.
 */
interface OnboardMessageReceiver {
    /**
     * Handlers get every received message until removed.
     */
    fun addHandler(h: OnboardMessageHandler)

    fun removeHandler(h: OnboardMessageHandler)
}
