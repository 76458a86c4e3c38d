package com.dalrevo.android.vsm.dji.gpr.logic.handlers

import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage

/**
 * Receives every message that comes over the onboard data link.
 */
interface OnboardMessageHandler {
    /**
     * Exceptions thrown here are logged and don't stop the other handlers.
     */
    fun handle(message: OnboardMessage)
}
