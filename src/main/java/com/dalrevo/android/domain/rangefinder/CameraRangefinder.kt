/*
 * A rangefinder that also reports where its target lies on a lens picture.
 */
package com.dalrevo.android.domain.rangefinder

import com.dalrevo.common.events.EventWithArgs

interface CameraRangefinder : Rangefinder {
    val targetPointChangedEvent: EventWithArgs<TargetPointChangedEventArgs>
}
