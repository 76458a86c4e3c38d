/*
 * Bounds and default value for a corner radius, as float constants.
 */
package com.dalrevo.android.vsm.dji

object CornerRadius {

    const val MIN_VALUE = 0.2f
    const val MAX_VALUE = 1000.0f
    const val DEFAULT_VALUE = 20.0f

}
