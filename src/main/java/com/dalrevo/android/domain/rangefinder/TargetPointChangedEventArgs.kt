/*
 * Names the lens picture and the point on it where the target lies.
 */
package com.dalrevo.android.domain.rangefinder

import com.dalrevo.android.domain.camera.Lens
import com.dalrevo.common.Point2D

data class TargetPointChangedEventArgs(
    val pictureSource: Lens,
    val locationOnPicture: Point2D<Float>
)
