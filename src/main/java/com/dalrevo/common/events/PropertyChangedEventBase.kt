/*
 * Backs a Kotlin delegated property and acts as its change event: setValue stores the value and
 * notifies listeners with arguments that subclasses build in buildArgs.
 */
package com.dalrevo.common.events

import com.dalrevo.common.auxiliary.RunnableWithArg
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.reflect.KProperty

/**
 * Property with change notification.
 *
 * @param T Property type
 * @param A Event arguments type
 */
abstract class PropertyChangedEventBase<T, A>(initialValue: T) : EventWithArgs<A> {
    private var propertyValue: T = initialValue
    private val listeners = CopyOnWriteArraySet<RunnableWithArg<A>>()

    // Kotlin operator for property.
    operator fun getValue(lensBase: Any, property: KProperty<*>): T = propertyValue

    // Kotlin operator for property.
    operator fun setValue(owner: Any, property: KProperty<*>, value: T) {
        // Compared with ==, so assigning an equal value, such as 5 over 5, raises nothing.
        if (propertyValue == value) return

        val oldValue = propertyValue

        // Stored before notifying, so a listener reading the property sees the new value.
        propertyValue = value

        raiseChangedEvent(buildArgs(oldValue, value))
    }

    override fun plusAssign(listener: RunnableWithArg<A>) {
        listeners.add(listener)
    }

    override fun minusAssign(listener: RunnableWithArg<A>) {
        listeners.remove(listener)
    }

    protected abstract fun buildArgs(oldValue: T, newValue: T) : A

    private fun raiseChangedEvent(args: A) {
        for (listener in listeners) {
            listener.run(args)
        }
    }
}
