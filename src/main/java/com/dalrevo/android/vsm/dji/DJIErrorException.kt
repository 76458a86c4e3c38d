/*
 * Wraps a DJI SDK error as an exception that keeps its code and description.
 */
package com.dalrevo.android.vsm.dji

import com.dalrevo.android.domain.VsmErrorCode
import com.dalrevo.android.domain.VsmException
import dji.common.error.DJIError

class DJIErrorException(djiError: DJIError) : Exception(djiError.description) {
    val errorCode: Int = djiError.errorCode
    val description: String = djiError.description

    /**
     * Keeps this exception as the cause, adding a string resource and the DJI description.
     */
    fun toVsmException() = VsmException(this, R.string.dji_error, description)
}
