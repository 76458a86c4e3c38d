package com.dalrevo.common.events

/**
 * Property with change notification; listeners receive the new value.
 */
class PropertyChangedEvent<T>(initialValue: T)
    : PropertyChangedEventBase<T, T>(initialValue) {

    /**
     * Listeners receive only the new value; the old one is dropped.
     */
    override fun buildArgs(oldValue: T, newValue: T): T {
        return newValue
    }
}
