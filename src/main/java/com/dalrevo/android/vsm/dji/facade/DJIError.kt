package com.dalrevo.android.vsm.dji.facade

import com.dalrevo.android.vsm.dji.DJIErrorException
import dji.common.error.DJIError

/**
 * Turns an error that a DJI SDK callback reported into an exception carrying its description and
 * code.
 */
fun asException(djiError: DJIError): DJIErrorException = DJIErrorException(djiError)

/**
 * The JVM name keeps this extension apart from the top-level asException(DJIError), which compiles
 * to the same JVM signature.
 */
@JvmName("djiErrorAsException")
fun DJIError.asException(): DJIErrorException = asException(this)

/**
 * The same exception; TError names the SDK error type the caller expects, for callers that build
 * the exception in generic code.
 */
@JvmName("djiErrorAsTypedException")
fun <TError : DJIError> DJIError.asException(): DJIErrorException = asException(this)
