/*
 * Property whose listeners receive both the previous and the new value in one
 * ValueChangedEventArgs object.
 */
package com.dalrevo.common.events

/**
 * Property with change notification.
 */
class PropertyChangedEvent2<T>(initialValue: T)
    : PropertyChangedEventBase<T, ValueChangedEventArgs<T>>(initialValue) {

    override fun buildArgs(oldValue: T, newValue: T): ValueChangedEventArgs<T> {
        return ValueChangedEventArgs(oldValue, newValue)
    }
}
