@file:JvmName("LazyInitKt")

package com.dalrevo.common

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Initializes the object. The object must be in [LateInitObjectState.Created] initialization state.
 * If the object is already initialized the exception is thrown.
 */
suspend fun LazyInit.initialize() {
    // Any failure, including a second call, is raised from await.
    initializeAsync().await()
}

// Late init property delegate.
fun <T : Any?> lateInit(): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {

    // A separate flag lets null be a valid stored value, unlike Kotlin lateinit.
    private var value: Any? = null
    private var isInitialized: Boolean = false

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Reading before the first set fails with the property name in the message.
        if (!isInitialized) {
            throw IllegalStateException("Property '${property.name}' is not initialized.")
        }

        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        isInitialized = true
    }
}
