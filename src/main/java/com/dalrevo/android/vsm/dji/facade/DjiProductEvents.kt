package com.dalrevo.android.vsm.dji.facade

import com.dalrevo.common.events.Event
import com.dalrevo.common.events.EventWithArgs
import dji.sdk.base.BaseComponent
import dji.sdk.base.BaseProduct

/**
 * The DJI SDK manager's product callbacks as events, and the product connected last.
 */
interface DjiProductEvents {
    val productConnectedEvent: EventWithArgs<BaseProduct>

    /**
     * Carries no arguments; connectedProduct is null after a disconnect.
     */
    val productDisconnectedEvent: Event

    val productChanged: EventWithArgs<BaseProduct>

    /**
     * Raised for each component change the SDK reports; see ComponentChangedEventArgs for which
     * side may be null.
     */
    val componentChanged: EventWithArgs<ComponentChangedEventArgs>

    /**
     * Null while no product is connected.
     */
    val connectedProduct: BaseProduct?

    /**
     * The arguments of the SDK's onComponentChange, as it delivers them: either component may be
     * null (a component that appears has no old one, one that goes away has no new one).
     */
    class ComponentChangedEventArgs(
        val key: BaseProduct.ComponentKey?,
        val oldComponent: BaseComponent?,
        val newComponent: BaseComponent?
    )
}
