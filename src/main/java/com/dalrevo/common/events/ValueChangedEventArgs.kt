/*
 * Immutable pair of a property's value before and after one change.
 */
package com.dalrevo.common.events

class ValueChangedEventArgs<T>(val oldValue: T, val newValue: T)
