/*
 * Exception with an optional message and cause, constructible from Java with fewer arguments.
 */
package com.dalrevo.android.connector.client

class ElevationServiceException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null)
    : Exception(message, cause)
