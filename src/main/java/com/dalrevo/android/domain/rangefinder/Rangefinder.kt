/*
 * A source of rangefinder readings, published to subscribers through newDataEvent.
 */
package com.dalrevo.android.domain.rangefinder

import com.dalrevo.common.events.EventWithArgs

interface Rangefinder {
    val newDataEvent: EventWithArgs<RangefinderData>
}
