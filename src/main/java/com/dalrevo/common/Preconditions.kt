package com.dalrevo.common

import java8.util.function.Supplier

/**
 * Argument and state checks that fail fast with the standard exceptions.
 */
object Preconditions {

    /**
     * Returns the reference, or throws [NullPointerException] when it is null.
     */
    @JvmStatic
    fun <T> checkNotNull(reference: T?): T {
        if (reference == null)
            throw NullPointerException("Object reference is null.")
        // Returns the same reference typed as non-null, so a caller can check and assign in one
        // step.
        return reference
    }

    /**
     * Returns the reference, or throws [IllegalStateException] with the supplied message when it
     * is null. The message is built only on failure.
     */
    @JvmStatic
    fun <T> checkNotNull(reference: T?, message: Supplier<String>): T {
        if (reference == null)
            // Unlike the one-argument form, this throws IllegalStateException, not
            // NullPointerException.
            throw IllegalStateException(message.get())
        return reference
    }

    /**
     * Returns the string, or throws [IllegalArgumentException] when it is null or empty.
     */
    @JvmStatic
    fun checkNotEmpty(value: String?): String {
        // An empty string fails, but a blank one such as " " passes.
        if (value.isNullOrEmpty())
            throw IllegalArgumentException("String value is null or empty.")
        return value
    }

    @JvmStatic
    fun checkArgument(expression: Boolean) {
        checkArgument(expression, null)
    }

    /**
     * A null message falls back to "Invalid argument value.".
     */
    @JvmStatic
    fun checkArgument(expression: Boolean, message: String?) {
        if (!expression)
            throw IllegalArgumentException(message ?: "Invalid argument value.")
    }

    /**
     * Throws [IndexOutOfBoundsException] unless 0 <= index < size.
     */
    @JvmStatic
    fun checkIndex(index: Int, size: Int): Int {
        // For size 3, indexes 0 to 2 pass while 3 and -1 throw; a size of 0 rejects every index.
        if (index < 0 || index >= size)
            throw IndexOutOfBoundsException("Index $index is out of bounds for size $size.")
        return index
    }
}
