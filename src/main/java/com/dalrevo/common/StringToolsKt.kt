@file:JvmName("StringToolsKt")

package com.dalrevo.common

/**
 * Throws [IllegalArgumentException] if [value] is null or has zero length.
 *
 * The [errorMessage] is used as the exception message.
 *
 */
fun requireNotEmpty(value: String?, errorMessage: String? = "Value must not be empty."): String {
    // Returns the value typed as non-null so callers need no further check.
    if (value.isNullOrEmpty()) {
        throw IllegalArgumentException(errorMessage)
    } else {
        return value
    }
}
