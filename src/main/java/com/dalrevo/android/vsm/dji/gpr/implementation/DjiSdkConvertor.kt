package com.dalrevo.android.vsm.dji.gpr.implementation

import com.dalrevo.android.vsm.dji.gpr.protocol.conversion.Convertor
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage

/**
 * The convertor for the DJI onboard data link: each payload chunk fits one onboard frame of
 * [DjiOnboardMessageSender.DJI_ONBOARD_PACKAGE_MAX_SIZE_BYTES] bytes.
 */
class DjiSdkConvertor : Convertor(DJI_ONBOARD_PACKAGE_MAX_SIZE_BYTES - OnboardMessage.OVERHEAD_BYTES) {
    /**
     * With the 4 bytes of frame overhead, 100 leaves the convertor 96 payload bytes per frame.
     */
    companion object {
        /**
         * The largest block the flight controller passes to the onboard device at once.
         */
        const val DJI_ONBOARD_PACKAGE_MAX_SIZE_BYTES = 100
    }
}
